// Stand-in for the AWS Cognito Sync storage error handed to SyncCallback.onFailure. The stand-in
// Dataset's in-process store does not fail, so it never raises one.
package com.amazonaws.mobileconnectors.cognito.exceptions;

public class DataStorageException extends RuntimeException {

    public DataStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
