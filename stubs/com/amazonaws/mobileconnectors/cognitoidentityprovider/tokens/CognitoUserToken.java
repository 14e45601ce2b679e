// Stand-in for the AWS Cognito user pool SDK's tokens (id and access token): an opaque string.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoUserToken {
    private final String token;

    public CognitoUserToken(String token) {
        this.token = token;
    }

    public String getJWTToken() {
        return this.token;
    }
}
