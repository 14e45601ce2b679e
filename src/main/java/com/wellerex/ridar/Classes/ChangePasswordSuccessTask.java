/*
 * Runnable posted to the UI thread by ChangePasswordHandler that tells changePasswordListener the
 * password change succeeded.
 */
package com.wellerex.ridar.Classes;

final class ChangePasswordSuccessTask implements Runnable {

    private ChangePasswordHandler handler;

    ChangePasswordSuccessTask(ChangePasswordHandler changePasswordHandler) {
        this.handler = changePasswordHandler;
    }

    @Override
    public final void run() {
        this.handler.auth.changePasswordListener.onReady();
    }
}
