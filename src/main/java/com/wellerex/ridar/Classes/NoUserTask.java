/*
 * Runs on the UI thread when no current user exists, reporting a resend failure to
 * resendCodeListener with a null exception.
 */
package com.wellerex.ridar.Classes;

final class NoUserTask implements Runnable {

    private UserAuth auth;

    NoUserTask(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void run() {
        this.auth.resendCodeListener.onFailure(null);
    }
}
