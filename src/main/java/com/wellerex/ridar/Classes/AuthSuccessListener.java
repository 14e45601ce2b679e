/*
 * Notified by AuthManager when UserAuth reports a signed-in session.
 */
package com.wellerex.ridar.Classes;

public interface AuthSuccessListener {
    void onAuthenticated();
}
