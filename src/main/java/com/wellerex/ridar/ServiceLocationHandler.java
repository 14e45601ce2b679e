/*
 * Forwards messages to the location service's handleIncomingMessage through a weak reference, so
 * queued messages do not keep the service alive. Once the service has been collected, they fall to
 * Handler's default, which does nothing.
 */
package com.wellerex.ridar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handle message for ServiceLocation.
 */
final class ServiceLocationHandler extends Handler {
    private final WeakReference<ServiceLocation> locationRef;

    ServiceLocationHandler(ServiceLocation location) {
        locationRef = new WeakReference<>(location);
    }

    @Override
    public final void handleMessage(Message msg) {
        ServiceLocation location = locationRef.get();
        if (location != null) {
            location.handleIncomingMessage(msg);
        } else {
            super.handleMessage(msg);
        }
    }
}
