/*
 * Callback reporting whether a signup succeeded or failed with an exception.
 */
package com.wellerex.ridar.Classes;

public interface SignupCallback {
    void onSuccess();

    void onFailure(Exception exception);
}
