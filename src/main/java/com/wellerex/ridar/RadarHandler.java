/*
 * Forwards messages to the radar activity's handleServiceMessage through a weak reference, so
 * queued messages do not keep it alive. Once the activity has been collected, Handler's default
 * handleMessage, which does nothing, receives them.
 */
package com.wellerex.ridar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handle message for ActivityRadar.
 */
public final class RadarHandler extends Handler {
    private final WeakReference<ActivityRadar> radarRef;

    RadarHandler(ActivityRadar owner, ActivityRadar radar) {
        radarRef = new WeakReference<>(radar);
    }

    @Override
    public final void handleMessage(Message msg) {
        ActivityRadar radar = radarRef.get();
        if (radar != null) {
            radar.handleServiceMessage(msg);
        } else {
            super.handleMessage(msg);
        }
    }
}
