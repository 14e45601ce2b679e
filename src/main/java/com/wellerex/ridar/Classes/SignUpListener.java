/*
 * Handles the result of a user-pool sign-up started by UserAuth.signUp. When the SDK reports the
 * account as not yet confirmed, it saves email and password to the local store for
 * ConfirmSignUpHandler to sign in with later, makes the new user current so confirmSignUp and
 * resendConfirmationCode can reach it, and records username, password and the signed-in flag.
 * Either way authListener hears of success; failures go straight to it.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

final class SignUpListener implements SignUpHandler {

    private UserAuth auth;
    private String email;
    private String password;
    private String username;

    SignUpListener(UserAuth auth, String email, String password, String username) {
        this.auth = auth;
        this.email = email;
        this.password = password;
        this.username = username;
    }

    @Override
    public final void onSuccess(CognitoUser user, boolean signUpConfirmationState, CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
        if (signUpConfirmationState == false) {
            this.auth.store.saveCredentials(email, password);
            UserAuth.getInstance().setCurrentUser(user);
            this.auth.setUsername(username);
            this.auth.setPassword(password);
            this.auth.setSignedIn(true);
        }
        // authListener is called without a null check, so it must be set before signUp.
        auth.authListener.onSuccess();
    }

    @Override
    public final void onFailure(Exception exception) {
        auth.authListener.onFailure(exception);
    }
}
