// Stand-in for the AWS Cognito user pool SDK's sign-in continuation: the handler gives the
// details, then continueTask signs in with them (the stand-in user supplies the implementation).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface AuthenticationContinuation {

    void setAuthenticationDetails(AuthenticationDetails authenticationDetails);

    void continueTask();
}
