/*
 * Drives the forgot-password flow for UserAuth. When Cognito asks for the reset code, the
 * continuation is stored on UserAuth so confirmForgotPassword can later supply the code and new
 * password, and resetCodeListener is told the code step was reached. Completion goes to
 * resetDoneListener and failure to resetCodeListener, each only if set.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

final class ForgotPasswordCallback implements ForgotPasswordHandler {

    private UserAuth auth;

    ForgotPasswordCallback(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess() {
        if (this.auth.resetDoneListener != null) {
            this.auth.resetDoneListener.onComplete();
        }
    }

    @Override
    public final void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
        forgotPasswordContinuation.getParameters();
        // Stored before the listener runs, so a listener that calls confirmForgotPassword right
        // away finds the continuation.
        this.auth.setResetContinuation(forgotPasswordContinuation);
        if (this.auth.resetCodeListener != null) {
            this.auth.resetCodeListener.onSuccess();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
        if (this.auth.resetCodeListener != null) {
            this.auth.resetCodeListener.onFailure(exception);
        }
    }
}
