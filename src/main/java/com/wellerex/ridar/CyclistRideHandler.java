/*
 * Forwards messages to the ride activity through a weak reference, so a pending message does not
 * keep the activity alive. Once the activity has been collected, messages go to Handler's default
 * handleMessage, which does nothing.
 */
package com.wellerex.ridar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handle message for ActivityCyclistRide.
 */
public final class CyclistRideHandler extends Handler {
    private final WeakReference<ActivityCyclistRide> rideRef;

    CyclistRideHandler(ActivityCyclistRide ride) {
        rideRef = new WeakReference<>(ride);
    }

    @Override
    public final void handleMessage(Message msg) {
        ActivityCyclistRide ride = rideRef.get();
        if (ride != null) {
            ActivityCyclistRide.dispatchMessage(ride, msg);
        } else {
            super.handleMessage(msg);
        }
    }
}
