/*
 * Runnable posted to the UI thread by ResendCodeHandler that passes the resend failure's exception
 * to the resendCodeListener held by UserAuth.
 */
package com.wellerex.ridar.Classes;

final class ResendCodeFailureTask implements Runnable {

    private ResendCodeHandler handler;
    private Exception exception;

    ResendCodeFailureTask(ResendCodeHandler resendCodeHandler, Exception exception) {
        this.handler = resendCodeHandler;
        this.exception = exception;
    }

    @Override
    public final void run() {
        this.handler.auth.resendCodeListener.onFailure(this.exception);
    }
}
