// Stand-in for the AWS Cognito "not authorized" error; the stand-in user pool raises it for an
// unknown user or a wrong password.
package com.amazonaws.services.cognitoidentity.model;

public class NotAuthorizedException extends RuntimeException {

    public NotAuthorizedException(String message) {
        super(message);
    }
}
