/*
 * Callback that reports whether an authentication step succeeded or failed.
 */
package com.wellerex.ridar.Classes;

public interface AuthCallback {
    void onSuccess();
    void onFailure(Exception exception);
}
