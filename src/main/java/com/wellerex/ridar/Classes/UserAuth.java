/*
 * Process-wide singleton that holds the Cognito user pool, the credentials provider, the local
 * store and the listeners for each account flow, and starts those flows. Each operation creates a
 * handler bound to this instance; the handler reads and writes the package-visible fields here and
 * reports to the matching listener, for example signUp to SignUpListener to authListener, or
 * confirmSignUp to ConfirmSignUpHandler to signIn to SignInHandler. initCognito must run before
 * any call that uses userPool, credentialsProvider or store, and listeners must be set before
 * flows whose handlers call them without null checks.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSettings;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.regions.Regions;
import com.wellerex.ridar.ApplicationActivity;
import com.wellerex.ridar.b.DisplaySettings;
import com.wellerex.ridar.b.UserProfile;
import com.wellerex.ridar.storage.LocalStore;

import java.io.File;

public final class UserAuth {

    /**
     * Created when the class loads; getInstance always returns this object.
     */
    private static final UserAuth INSTANCE = new UserAuth();
    AuthCallback authListener;
    TaskCallback callback;
    /**
     * Set to true by SignUpListener after an unconfirmed sign-up.
     */
    boolean signedIn;
    /**
     * Also used by UserSettingsHandler for phone and email updates, so it must be set before those
     * calls as well as before changePassword.
     */
    ReadyCallback changePasswordListener;
    /**
     * Called by UserDetailsHandler after details load and then cleared, so it fires at most once
     * per setSessionListener.
     */
    UserSignInCallback sessionListener;
    /**
     * Called on the UI thread by the resend tasks without a null check; set it before
     * resendConfirmationCode.
     */
    TaskCallback resendCodeListener;
    /**
     * Told when the reset-code step is reached, or when the forgot-password request fails.
     */
    SignupCallback resetCodeListener;
    CompleteCallback resetDoneListener;
    /**
     * Username of the last sign-in or sign-up; fetchSession and SessionHandler rely on it.
     */
    String username;
    /**
     * Password handed to the SDK by SessionHandler when it asks for authentication details.
     */
    String password;
    UserProfile userProfile;
    CognitoCachingCredentialsProvider credentialsProvider;
    LocalStore store;
    private boolean ready = false;
    /**
     * Stored by ForgotPasswordCallback at the code step; confirmForgotPassword needs it set.
     */
    private ForgotPasswordContinuation resetContinuation;
    private CognitoUser currentUser;
    // ID token of the current session
    private String idToken;
    private CognitoUserPool userPool;
    private DisplaySettings preferences;

    /**
     * userPool, credentialsProvider and store are null until this runs; all three use
     * ApplicationActivity.getInstance() as the Android context.
     */
    public final void initCognito() {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        this.userPool = new CognitoUserPool(ApplicationActivity.getInstance(), "YOUR_USER_POOL_ID", "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", clientConfiguration, Regions.US_EAST_1);
        this.credentialsProvider = new CognitoCachingCredentialsProvider(ApplicationActivity.getInstance(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
        this.store = LocalStore.getInstance(ApplicationActivity.getInstance());
    }

    public static UserAuth getInstance() {
        return INSTANCE;
    }

    public final String getIdToken() {
        return idToken;
    }

    public final void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public final void setResetContinuation(ForgotPasswordContinuation forgotPasswordContinuation) {
        this.resetContinuation = forgotPasswordContinuation;
    }

    public final CognitoUser getCurrentUser() {
        return this.currentUser;
    }

    public final void setCurrentUser(CognitoUser cognitoUser) {
        this.currentUser = cognitoUser;
    }

    public final void selectUser(String selectedUser) {
        this.currentUser = getUser(selectedUser);
    }

    public final void setPreferences(DisplaySettings preferences) {
        this.preferences = preferences;
    }

    public static Context getContext() {
        return ApplicationActivity.getInstance();
    }

    /**
     * Refreshes the cached credentials before every return.
     */
    public final CognitoCachingCredentialsProvider getCredentialsProvider() {
        this.credentialsProvider.refresh();
        return this.credentialsProvider;
    }

    /**
     * @return the user currently logged in
     */
    public final CognitoUser fetchCurrentUser() {
        // Asks the pool each time instead of returning the currentUser field, so the two can
        // differ.
        return this.userPool.getCurrentUser();
    }

    /**
     * @param username username of the user to fetch
     * @return the user specified by the given username
     */
    public final CognitoUser getUser(String username) {
        return this.userPool.getUser(username);
    }

    public final UserProfile getUserProfile() {
        return this.userProfile;
    }

    public final DisplaySettings getPreferences() {
        return this.preferences;
    }

    public final void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setResetDoneListener(CompleteCallback completeCallback) {
        this.resetDoneListener = completeCallback;
    }

    public final void setResetCodeListener(SignupCallback signupCallback) {
        this.resetCodeListener = signupCallback;
    }

    public final void setAuthListener(AuthCallback authCallback) {
        this.authListener = authCallback;
    }

    public final void setSessionListener(UserSignInCallback userSignInCallback) {
        this.sessionListener = userSignInCallback;
    }

    public final void setResendCodeListener(TaskCallback taskCallback) {
        this.resendCodeListener = taskCallback;
    }

    public final void setCallback(TaskCallback taskCallback) {
        this.callback = taskCallback;
    }

    public final void setChangePasswordListener(ReadyCallback readyCallback) {
        this.changePasswordListener = readyCallback;
    }

    /**
     * The email, not username, is sent as the sign-up name, with displayName, phoneNumber and
     * email as attributes; username and password go to SignUpListener to be stored on success.
     */
    public final void signUp(String displayName, String phoneNumber, String email, String username, String password, boolean gender, File photoAvatar, File photoCover, boolean staySignedIn) {
        CognitoUserAttributes cognitoUserAttributes = new CognitoUserAttributes();
        cognitoUserAttributes.addAttribute("given_name", displayName);
        cognitoUserAttributes.addAttribute("phone_number", phoneNumber);
        cognitoUserAttributes.addAttribute("email", email);
        SignUpListener signUpListener = new SignUpListener(this, email, password, username);
        this.userPool.signUpInBackground(email, password, cognitoUserAttributes, null, signUpListener);
    }

    public final void changePassword(String oldPassword, String newPassword) {
        // Needs a current user, set by sign-up, selectUser or a successful session fetch; the
        // outcome reaches changePasswordListener.
        this.currentUser.changePasswordInBackground(oldPassword, newPassword, new ChangePasswordHandler(this));
    }

    public final void confirmSignUp(String verificationCode) {
        // Uses the user made current by SignUpListener; on success ConfirmSignUpHandler signs in
        // with the credentials saved at sign-up.
        INSTANCE.currentUser.confirmSignUpInBackground(verificationCode, true, new ConfirmSignUpHandler(this));
    }

    public final void signIn(String username, String password) {
        // Runs in the background; SignInHandler receives the outcome.
        this.getUser(username).getSessionInBackground(new SignInHandler(this, username, password));
    }

    public final void fetchSession() {
        // getSession blocks the calling thread until SessionHandler has run; username must be set
        // first.
        this.getUser(this.username).getSession(new SessionHandler(this));
    }

    public final void signOut() {
        // Requires a current user; afterwards changePassword, confirmSignUp and
        // resendConfirmationCode have none to act on.
        this.currentUser.signOut();
        this.currentUser = null;
    }

    public final void resendConfirmationCode() {
        // Without a current user the failure is still delivered on the UI thread, through
        // NoUserTask, the same way ResendCodeHandler reports.
        if (this.currentUser != null) {
            this.currentUser.resendConfirmationCodeInBackground(new ResendCodeHandler(this));
        } else {
            ThreadUtils.runOnUiThread(new NoUserTask(this));
        }
    }

    public final void fetchUserDetails() {
        // Works on the pool's current user, not the currentUser field; UserDetailsHandler fills
        // userProfile from the result.
        this.userPool.getCurrentUser().getDetailsInBackground(new UserDetailsHandler(this));
    }

    public final void updatePhoneSetting() {
        CognitoUserSettings cognitoUserSettings = new CognitoUserSettings();
        // Always writes the same fixed phone number; UserSettingsHandler reloads details and
        // notifies changePasswordListener.
        cognitoUserSettings.setSettings("phone_number", "+15550100000");
        this.userPool.getCurrentUser().setUserSettingsInBackground(cognitoUserSettings, new UserSettingsHandler(this));
    }

    public final void updateEmail(String email) {
        CognitoUserAttributes cognitoUserAttributes = new CognitoUserAttributes();
        cognitoUserAttributes.addAttribute("email", email);
        // Same handler as the phone update, so success also reloads details and notifies
        // changePasswordListener.
        this.userPool.getCurrentUser().updateAttributesInBackground(cognitoUserAttributes, new UserSettingsHandler(this));
    }

    /**
     * Starts the reset; ForgotPasswordCallback stores the continuation that confirmForgotPassword
     * later needs.
     */
    public final void forgotPassword(String username) {
        (this.getUser(username)).forgotPasswordInBackground(new ForgotPasswordCallback(this));
    }

    public final void confirmForgotPassword(String verificationCode, String password) {
        // Requires forgotPassword to have reached the code step, else resetContinuation is null;
        // continueTask submits both values and success reaches resetDoneListener.
        this.resetContinuation.setPassword(password);
        this.resetContinuation.setVerificationCode(verificationCode);
        this.resetContinuation.continueTask();
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }
}
