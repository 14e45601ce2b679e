// Stand-in for the AWS Cognito user pool SDK's record of where a code was sent.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserCodeDeliveryDetails {
    private final String destination;

    CognitoUserCodeDeliveryDetails(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return this.destination;
    }
}
