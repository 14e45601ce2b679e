// Stand-in for the AWS Cognito user pool SDK's remembered device. The stand-in pool tracks no
// devices, so sign-in reports a null device, as the SDK does when device tracking is off.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {

    private CognitoDevice() {
    }
}
