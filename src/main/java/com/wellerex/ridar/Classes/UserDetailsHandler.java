/*
 * Turns loaded user details into a UserProfile on UserAuth built from the given_name and email
 * attributes, tags telemetry with the email, then notifies callback and, once, sessionListener
 * with the current user. Failures go only to callback.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.wellerex.ridar.b.UserProfile;

final class UserDetailsHandler implements GetDetailsHandler {

    private UserAuth auth;

    UserDetailsHandler(UserAuth auth) {
        this.auth = auth;
    }

    @Override
    public final void onSuccess(CognitoUserDetails cognitoUserDetails) {
        String name = cognitoUserDetails.getAttributes().getAttributes().get("given_name");
        String email = cognitoUserDetails.getAttributes().getAttributes().get("email");
        // The numeric arguments are fixed values, not read from the details.
        this.auth.userProfile = new UserProfile(name, email, 0L, 0L, 1);
        TelemetryClient.getInstance().setAccountId(email);
        if (this.auth.callback != null) {
            this.auth.callback.onSuccess();
        }
        if (this.auth.sessionListener != null) {
            this.auth.sessionListener.onUserSignedIn(this.auth.getCurrentUser());
            // Cleared so later detail loads, such as those after settings updates, do not repeat
            // the signed-in notice.
            this.auth.sessionListener = null;
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        if (this.auth.callback != null) {
            this.auth.callback.onFailure(exception);
        }
    }
}
