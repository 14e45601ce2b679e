/*
 * Handles an asynchronous sign-in started by UserAuth.signIn, carrying the username and password
 * it was created with. When the SDK asks for details it supplies that password and continues. On
 * success it records the username on UserAuth and starts a SettingsLoadTask; on failure it reports
 * to UserAuth.callback if set. MFA continues without setting a code, and custom challenges get no
 * response.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

final class SignInHandler implements AuthenticationHandler {

    private UserAuth auth;
    private String username;
    private String password;

    SignInHandler(UserAuth auth, String username, String password) {
        this.auth = auth;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {
        // Only the username is written to UserAuth here; the password and the session are not
        // stored.
        this.auth.setUsername(this.username);
        new SettingsLoadTask(this.auth).execute(new Void[0]);
    }

    @Override
    public final void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {
        // UserId comes from the SDK rather than this.username, and the null third argument sends
        // no validation data.
        AuthenticationDetails authenticationDetails = new AuthenticationDetails(UserId, this.password, null);
        authenticationContinuation.setAuthenticationDetails(authenticationDetails);
        authenticationContinuation.continueTask();
    }

    @Override
    public final void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
        multiFactorAuthenticationContinuation.continueTask();
    }

    @Override
    public final void authenticationChallenge(ChallengeContinuation challengeContinuation) {
    }

    @Override
    public final void onFailure(Exception exception) {
        if (this.auth.callback != null) {
            this.auth.callback.onFailure(exception);
        }
    }
}
