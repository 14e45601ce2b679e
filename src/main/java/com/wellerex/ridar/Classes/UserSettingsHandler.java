/*
 * Handles the outcome of the phone-setting and email-attribute updates started by UserAuth. Both
 * success callbacks reload user details and report through changePasswordListener; failures print
 * the stack trace and call onCancel on that listener.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;

import java.util.List;

final class UserSettingsHandler implements GenericHandler, UpdateAttributesHandler {

    private UserAuth auth;

    UserSettingsHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess() {
        this.auth.fetchUserDetails();
        // changePasswordListener is called without a null check, so it must be set before either
        // update.
        this.auth.changePasswordListener.onReady();
    }

    @Override
    public final void onSuccess(List<CognitoUserCodeDeliveryDetails> attributesVerificationList) {
        // The verification list is not passed on; both update kinds are handled the same way.
        onSuccess();
    }

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
        this.auth.changePasswordListener.onCancel();
    }
}
