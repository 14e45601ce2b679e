/*
 * Receives the result of resending a sign-up confirmation code and moves both outcomes onto the UI
 * thread, wrapping them in ResendCodeSuccessTask or ResendCodeFailureTask, which call
 * resendCodeListener.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;

final class ResendCodeHandler implements VerificationHandler {

    final UserAuth auth;

    ResendCodeHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
        // The delivery details are not passed on; the listener only learns that the resend
        // succeeded.
        ThreadUtils.runOnUiThread(new ResendCodeSuccessTask(this));
    }

    @Override
    public final void onFailure(Exception exception) {
        ThreadUtils.runOnUiThread(new ResendCodeFailureTask(this, exception));
    }
}
