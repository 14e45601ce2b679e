// Stand-in for the AWS Cognito user pool SDK's forgot-password continuation: the caller sets the
// new password and the code it was sent, then continueTask resets the password.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;

public interface ForgotPasswordContinuation {

    /** Where the reset code was sent. */
    CognitoUserCodeDeliveryDetails getParameters();

    void setPassword(String password);

    void setVerificationCode(String verificationCode);

    void continueTask();
}
