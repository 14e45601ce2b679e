/*
 * Runnable posted to the UI thread by ResendCodeHandler to tell resendCodeListener that the code
 * was resent.
 */
package com.wellerex.ridar.Classes;

final class ResendCodeSuccessTask implements Runnable {

    private ResendCodeHandler handler;

    ResendCodeSuccessTask(ResendCodeHandler resendCodeHandler) {
        this.handler = resendCodeHandler;
    }

    @Override
    public final void run() {
        this.handler.auth.resendCodeListener.onSuccess();
    }
}
