// Stand-in for the AWS Cognito user pool SDK's user details: the attributes given at sign-up.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserDetails {
    private final CognitoUserAttributes attributes;

    CognitoUserDetails(CognitoUserAttributes attributes) {
        this.attributes = attributes;
    }

    public CognitoUserAttributes getAttributes() {
        return this.attributes;
    }
}
