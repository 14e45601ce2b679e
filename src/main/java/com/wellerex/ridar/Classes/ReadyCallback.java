/*
 * Callback for an operation that either becomes ready or is cancelled.
 */
package com.wellerex.ridar.Classes;

public interface ReadyCallback {
    void onReady();
    void onCancel();
}
