// Stand-in for Google Play services' ActivityRecognitionClient: keeps the PendingIntents that
// activity updates are requested for, device-wide as the real service does. No detector runs
// here; host code reads the registrations with getRequestedIntents() and delivers a result itself
// (an Intent carrying an ActivityRecognitionResult, see that class).
package com.google.android.gms.location;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionClient {

    private static final List<PendingIntent> requested = new ArrayList<>();

    ActivityRecognitionClient() {
    }

    /**
     * Ignores the interval and returns no Task, unlike the real client.
     */
    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (requested) {
            if (!requested.contains(callbackIntent)) {
                requested.add(callbackIntent);
            }
        }
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
        synchronized (requested) {
            requested.remove(callbackIntent);
        }
    }

    /** Host hook: the PendingIntents that activity updates are currently requested for. */
    public static List<PendingIntent> getRequestedIntents() {
        synchronized (requested) {
            return new ArrayList<>(requested);
        }
    }
}
