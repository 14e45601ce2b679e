/*
 * Receives status codes and errors from AuthManager, which reports 5 or 1 on success and -1 with
 * the exception on failure.
 */
package com.wellerex.ridar.Classes;

public interface AuthStatusListener {
    void onStatusChanged(int status);
    void onStatusError(int status, Exception exception);
}
