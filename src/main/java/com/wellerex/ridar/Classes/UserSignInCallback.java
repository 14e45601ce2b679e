/*
 * Callback that receives the CognitoUser once a sign-in completes.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;

public interface UserSignInCallback {
    void onUserSignedIn(CognitoUser user);
}
