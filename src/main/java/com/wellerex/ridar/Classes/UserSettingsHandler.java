package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

final class UserSettingsHandler implements GenericHandler {

    private UserAuth auth;

    UserSettingsHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess() {
        this.auth.fetchUserDetails();
        this.auth.changePasswordListener.onReady();
    }

    @Override
    public final void onFailure(Exception exception) {
        exception.printStackTrace();
        this.auth.changePasswordListener.onCancel();
    }
}
