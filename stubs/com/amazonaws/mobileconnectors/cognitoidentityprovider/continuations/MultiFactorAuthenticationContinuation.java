// Stand-in for the AWS Cognito user pool SDK's MFA continuation. The stand-in pool has no MFA and
// never asks for a code, so no implementation is ever handed out.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface MultiFactorAuthenticationContinuation {

    void continueTask();
}
