// Stand-in for the AWS Cognito user pool SDK's custom challenge continuation. The stand-in pool
// sets no challenges, so no implementation is ever handed out.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public interface ChallengeContinuation {
}
