/*
 * Connects the UserAuth singleton's callbacks to listeners that the caller sets on this object.
 * The constructor registers four handlers on UserAuth. Each handler reads the current
 * statusListener, resendCodeListener or successListener when it fires, so listeners can be set or
 * replaced after construction. A handler with no listener set does nothing. The keepSignedIn flag,
 * set by registerAccount, decides which status code a success reports.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;

import java.io.File;

public final class AuthManager {
    AuthStatusListener statusListener;
    AuthSuccessListener successListener;
    TaskCallback resendCodeListener;

    /**
     * Decides the code a success reports: 5 when true, 1 when false. It stays false until
     * registerAccount sets it.
     */
    boolean keepSignedIn;

    public final void setSuccessListener(AuthSuccessListener listener) {
        this.successListener = listener;
    }
    public final void setResendCodeListener(TaskCallback listener) {
        this.resendCodeListener = listener;
    }

    public AuthManager(Context context) {
        new android.support.v4.a.a.c() {
        };
        new android.support.v4.a.a.c() {
        };

        // Sign-in outcomes go to the status listener: a success reports 5 or 1 depending on
        // keepSignedIn, and a failure reports -1 with the exception.
        UserAuth.getInstance().setAuthListener(new AuthCallback() {
            @Override
            public void onSuccess() {
                if (statusListener != null) {
                    if (keepSignedIn) {
                        statusListener.onStatusChanged(5);
                    } else {
                        statusListener.onStatusChanged(1);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (statusListener != null) {
                    statusListener.onStatusError(-1, exception);
                }
            }
        });

        // Passes the resend result straight through to whichever resendCodeListener is set when it
        // arrives.
        UserAuth.getInstance().setResendCodeListener(new TaskCallback() {
            @Override
            public void onSuccess() {
                if (resendCodeListener != null) {
                    resendCodeListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (resendCodeListener != null) {
                    resendCodeListener.onFailure(exception);
                }
            }
        });

        // Drops the CognitoUser and only signals onAuthenticated to the success listener.
        UserAuth.getInstance().setSessionListener(new UserSignInCallback() {
            @Override
            public void onUserSignedIn(CognitoUser user) {
                if (successListener != null) {
                    successListener.onAuthenticated();
                }
            }
        });

        // Uses the same mapping as the auth listener, so both UserAuth paths report success and
        // failure the same way.
        UserAuth.getInstance().setCallback(new TaskCallback() {
            @Override
            public void onSuccess() {
                if (statusListener != null) {
                    if (keepSignedIn) {
                        statusListener.onStatusChanged(5);
                    } else {
                        statusListener.onStatusChanged(1);
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                if (statusListener != null) {
                    statusListener.onStatusError(-1, exception);
                }
            }
        });

        keepSignedIn = false;
    }

    /**
     * Selects the user and resends the confirmation code.
     */
    public static void resendConfirmationCode(String username) {
        // When username is null, no user is selected before the resend.
        if (username != null) {
            UserAuth.getInstance().selectUser(username);
        }
        UserAuth.getInstance().resendConfirmationCode();
    }

    public final void setStatusListener(AuthStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * name is passed twice.
     */
    public final void registerAccount(String email, String pwd, String name, String birthDay,
                                      boolean gender, File photoAvatar, File photoCover, boolean staySignedIn) {
        // Stored before signUp so that any callback fired during the signup reads the new value.
        this.keepSignedIn = staySignedIn;
        UserAuth.getInstance().signUp(email, pwd, name, name, birthDay, gender, photoAvatar, photoCover, staySignedIn);
    }

}
