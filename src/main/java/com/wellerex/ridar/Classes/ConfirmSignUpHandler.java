/*
 * Handles the result of confirming a sign-up code. On success it signs in with the username and
 * password saved in the local store, which SignUpListener wrote as email and password. On failure
 * it reports to UserAuth.callback if one is set.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;

final class ConfirmSignUpHandler implements GenericHandler {

    private UserAuth auth;

    ConfirmSignUpHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess() {
        this.auth.signIn(this.auth.store.getSavedUsername(), this.auth.store.getSavedPassword());
    }

    @Override
    public final void onFailure(Exception exception) {
        if (this.auth.callback != null) {
            this.auth.callback.onFailure(exception);
        }
    }
}
