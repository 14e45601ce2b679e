/*
 * Completes a session fetch for the username held by UserAuth and, on success, wires the session
 * into AWS credentials. It records the current user and ID token, saves username and password to
 * the local store, builds a caching credentials provider whose logins map links the user pool to
 * that ID token, and hands a CognitoSyncManager built on those credentials to CloudSyncManager.
 * Password prompts are answered from UserAuth.password and MFA continues without a code; failures
 * and custom challenges have empty handlers.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

final class SessionHandler implements AuthenticationHandler {

    private UserAuth auth;

    SessionHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {
        UserAuth.getInstance().setCurrentUser(this.auth.getUser(this.auth.username));
        cognitoUserSession.getAccessToken().getJWTToken();
        String idToken = cognitoUserSession.getIdToken().getJWTToken();
        this.auth.setIdToken(idToken);
        this.auth.setUsername(this.auth.username);
        this.auth.store.saveCredentials(this.auth.username, this.auth.password);
        Map<String, String> logins = new HashMap();
        // The ID token must be set by the line above, because the logins map reads it back through
        // getIdToken.
        logins.put("cognito-idp.us-east-1.amazonaws.com/YOUR_USER_POOL_ID", this.auth.getIdToken());
        // A new provider replaces the one built in initCognito; references to the old provider
        // held elsewhere keep pointing at it.
        this.auth.credentialsProvider = new CognitoCachingCredentialsProvider(UserAuth.getContext(), "YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);
        this.auth.credentialsProvider.setLogins(logins);
        // Forces the provider to resolve credentials and the identity ID now, before the sync
        // manager is created from it.
        this.auth.credentialsProvider.getCredentials();
        this.auth.credentialsProvider.getIdentityId();
        // getCredentialsProvider refreshes the provider before returning it.
        CloudSyncManager.getInstance().setSyncManager(new CognitoSyncManager(UserAuth.getContext(), Regions.US_EAST_1, this.auth.getCredentialsProvider()));
    }

    @Override
    public final void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {
        // Answers the SDK prompt with the stored password and resumes authentication.
        authenticationContinuation.setAuthenticationDetails(new AuthenticationDetails(UserId, this.auth.password, null));
        authenticationContinuation.continueTask();
    }

    @Override
    public final void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
        multiFactorAuthenticationContinuation.continueTask();
    }

    @Override
    public final void onFailure(Exception exception) {
    }

    @Override
    public final void authenticationChallenge(ChallengeContinuation challengeContinuation) {
    }
}
