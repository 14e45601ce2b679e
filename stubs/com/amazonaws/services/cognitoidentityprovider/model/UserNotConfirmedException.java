// Stand-in for the AWS Cognito user pool error raised when an unconfirmed user signs in.
package com.amazonaws.services.cognitoidentityprovider.model;

public class UserNotConfirmedException extends RuntimeException {

    public UserNotConfirmedException(String message) {
        super(message);
    }
}
