// Stand-in for the AWS Cognito user pool SDK's user (CognitoUser): works on the stand-in pool's
// process-wide users. The ...InBackground calls do their work at once and deliver the callback on
// the main thread, as the SDK does; getSession answers on the calling thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException;

import java.util.ArrayList;

public class CognitoUser {

    private static final String CODE_MISMATCH = "Invalid verification code provided, please try again.";

    private final String userId;

    CognitoUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    private static Exception noSuchUser() {
        return new NotAuthorizedException("User does not exist.");
    }

    /** Calls handler.onSuccess, or onFailure with the error, on the main thread. */
    private static void finish(final GenericHandler handler, final Exception error) {
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    handler.onSuccess();
                } else {
                    handler.onFailure(error);
                }
            }
        });
    }

    /**
     * forcedAliasCreation is ignored in this stub, while the SDK passes it to the service with the
     * confirmation request.
     */
    public void confirmSignUpInBackground(String confirmationCode, boolean forcedAliasCreation, GenericHandler callback) {
        Exception error = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null) {
                error = noSuchUser();
            } else if (account.confirmed) {
                error = new Exception("User cannot be confirmed. Current status is CONFIRMED");
            } else if (confirmationCode == null || !confirmationCode.equals(account.confirmationCode)) {
                // A wrong or missing code gives a plain Exception in this stub, while the Cognito
                // service reports a CodeMismatchException, so a caller here can tell the case only
                // by the message text.
                error = new Exception(CODE_MISMATCH);
            } else {
                account.confirmed = true;
                account.confirmationCode = null;
            }
        }
        finish(callback, error);
    }

    public void resendConfirmationCodeInBackground(final VerificationHandler callback) {
        final Exception error;
        final CognitoUserCodeDeliveryDetails details;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null) {
                error = noSuchUser();
                details = null;
            } else {
                account.confirmationCode = CognitoUserPool.sendCode(this.userId);
                details = account.delivery(this.userId);
                error = null;
            }
        }
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(details);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Signs in: asks the handler for the details (on the main thread), and continueTask checks
     * them and reports on the main thread.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                callback.getAuthenticationDetails(newAuthenticationContinuation(callback, true), userId);
            }
        });
    }

    /**
     * Answers on the calling thread with the session cached by this user's last sign-in; asks the
     * handler for details only when there is none.
     */
    public void getSession(AuthenticationHandler callback) {
        CognitoUserSession cached = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account != null) {
                cached = account.session;
            }
        }
        // A cached session here never expires and is returned as is, unlike the SDK, which returns
        // cached tokens only while they are valid and otherwise tries a refresh token before
        // asking the handler for details.
        if (cached != null) {
            callback.onSuccess(cached, null);
        } else {
            callback.getAuthenticationDetails(newAuthenticationContinuation(callback, false), this.userId);
        }
    }

    private AuthenticationContinuation newAuthenticationContinuation(final AuthenticationHandler callback,
                                                                     final boolean onMainThread) {
        return new AuthenticationContinuation() {
            private AuthenticationDetails details;

            @Override
            public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
                this.details = authenticationDetails;
            }

            @Override
            public void continueTask() {
                authenticate(this.details, callback, onMainThread);
            }
        };
    }

    private void authenticate(AuthenticationDetails details, final AuthenticationHandler callback, boolean onMainThread) {
        Exception failure = null;
        CognitoUserSession newSession = null;
        synchronized (CognitoUserPool.class) {
            String id = details == null ? this.userId : details.getUserId();
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(id);
            if (account == null) {
                failure = noSuchUser();
            } else if (details == null || !account.password.equals(details.getPassword())) {
                failure = new NotAuthorizedException("Incorrect username or password.");
            } else if (!account.confirmed) {
                failure = new UserNotConfirmedException("User is not confirmed.");
            } else {
                account.session = new CognitoUserSession();
                CognitoUserPool.lastSignedIn = id;
                newSession = account.session;
            }
        }
        final Exception error = failure;
        final CognitoUserSession session = newSession;
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(session, null);
                } else {
                    callback.onFailure(error);
                }
            }
        };
        if (onMainThread) {
            CognitoUserPool.post(report);
        } else {
            report.run();
        }
    }

    /** Drops the cached session; the user is no longer the pool's current user. */
    public void signOut() {
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account != null) {
                account.session = null;
            }
            if (this.userId != null && this.userId.equals(CognitoUserPool.lastSignedIn)) {
                CognitoUserPool.lastSignedIn = null;
            }
        }
    }

    /** Needs a signed-in user; sets the new password when the old one matches. */
    public void changePasswordInBackground(String oldUserPassword, String newUserPassword, GenericHandler callback) {
        Exception error = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null || account.session == null) {
                error = new NotAuthorizedException("User is not authenticated");
            } else if (!account.password.equals(oldUserPassword)) {
                error = new NotAuthorizedException("Incorrect username or password.");
            } else {
                account.password = newUserPassword;
            }
        }
        finish(callback, error);
    }

    /**
     * Sends a reset code and hands the handler a continuation; with the right code the
     * continuation sets the new password.
     */
    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        final Exception error;
        final CognitoUserCodeDeliveryDetails details;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null) {
                error = noSuchUser();
                details = null;
            } else {
                account.resetCode = CognitoUserPool.sendCode(this.userId);
                details = account.delivery(this.userId);
                error = null;
            }
        }
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                    return;
                }
                callback.getResetCode(new ForgotPasswordContinuation() {
                    private String password;
                    private String code;

                    @Override
                    public CognitoUserCodeDeliveryDetails getParameters() {
                        return details;
                    }

                    @Override
                    public void setPassword(String password) {
                        this.password = password;
                    }

                    @Override
                    public void setVerificationCode(String verificationCode) {
                        this.code = verificationCode;
                    }

                    @Override
                    public void continueTask() {
                        resetPassword(this.code, this.password, callback);
                    }
                });
            }
        });
    }

    private void resetPassword(String code, String newPassword, final ForgotPasswordHandler callback) {
        Exception failure = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null) {
                failure = noSuchUser();
            } else if (code == null || !code.equals(account.resetCode)) {
                // As with sign-up confirmation, a wrong reset code gives a plain Exception in this
                // stub, while the service reports a CodeMismatchException.
                failure = new Exception(CODE_MISMATCH);
            } else {
                account.password = newPassword;
                account.resetCode = null;
            }
        }
        final Exception error = failure;
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** Needs a signed-in user; returns the attributes given at sign-up. */
    public void getDetailsInBackground(final GetDetailsHandler callback) {
        final Exception error;
        final CognitoUserDetails details;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null || account.session == null) {
                error = new NotAuthorizedException("User is not authenticated");
                details = null;
            } else {
                details = new CognitoUserDetails(new CognitoUserAttributes(account.attributes));
                error = null;
            }
        }
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(details);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** Needs a signed-in user; replaces the given attributes. The stand-in asks no verification. */
    public void updateAttributesInBackground(CognitoUserAttributes attributes, final UpdateAttributesHandler callback) {
        Exception failure = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null || account.session == null) {
                failure = new NotAuthorizedException("User is not authenticated");
            } else {
                account.attributes.putAll(attributes.getAttributes());
            }
        }
        final Exception error = failure;
        CognitoUserPool.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(new ArrayList<CognitoUserCodeDeliveryDetails>());
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /** Needs a signed-in user; stores the settings with the user. */
    public void setUserSettingsInBackground(CognitoUserSettings cognitoUserSettings, GenericHandler callback) {
        Exception error = null;
        synchronized (CognitoUserPool.class) {
            CognitoUserPool.Account account = CognitoUserPool.ACCOUNTS.get(this.userId);
            if (account == null || account.session == null) {
                error = new NotAuthorizedException("User is not authenticated");
            } else {
                account.settings.putAll(cognitoUserSettings.getSettings());
            }
        }
        finish(callback, error);
    }
}
