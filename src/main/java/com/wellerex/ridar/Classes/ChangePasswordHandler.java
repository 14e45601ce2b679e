/*
 * Receives the result of a Cognito password change and reports it to the changePasswordListener
 * held by UserAuth. Success is posted to the UI thread; failure calls onCancel directly.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

final class ChangePasswordHandler implements GenericHandler {

    /**
     * Package-visible so ChangePasswordSuccessTask can reach the listener through this handler.
     */
    final UserAuth auth;

    ChangePasswordHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess() {
        ThreadUtils.runOnUiThread(new ChangePasswordSuccessTask(this));
    }

    @Override
    public final void onFailure(Exception exception) {
        // Unlike success, this is not posted to the UI thread, and the exception is not passed on.
        this.auth.changePasswordListener.onCancel();
    }
}
