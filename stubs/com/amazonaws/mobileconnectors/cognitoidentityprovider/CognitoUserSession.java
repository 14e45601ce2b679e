// Stand-in for the AWS Cognito user pool SDK's session: the tokens of one successful sign-in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoUserToken;

import java.util.UUID;

public class CognitoUserSession {
    private final CognitoUserToken idToken;
    private final CognitoUserToken accessToken;

    /** A new session with fresh random tokens. */
    CognitoUserSession() {
        // UUIDs, not JWTs as in the SDK.
        this.idToken = new CognitoUserToken(UUID.randomUUID().toString());
        this.accessToken = new CognitoUserToken(UUID.randomUUID().toString());
    }

    public CognitoUserToken getIdToken() {
        return this.idToken;
    }

    public CognitoUserToken getAccessToken() {
        return this.accessToken;
    }
}
