/*
 * Generic callback for a task that succeeds or fails with an exception.
 */
package com.wellerex.ridar.Classes;

public interface TaskCallback {
    void onSuccess();
    void onFailure(Exception exception);
}
