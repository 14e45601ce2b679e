/*
 * Callback signalling that some operation has finished.
 */
package com.wellerex.ridar.Classes;

public interface CompleteCallback {
    void onComplete();
}
