/*
 * Reports the outcome of a settings write. onError receives the name of the notice that failed.
 */
package com.wellerex.ridar.Classes;

public interface ResultCallback {
    void onSuccess();

    void onError(String message);
}
