package com.wellerex.ridar.Classes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.location.ActivityRecognition;
import com.wellerex.ridar.ApplicationActivity;
import com.wellerex.ridar.Services.ActivityRecognitionService;

/**
 * App-wide helpers: the network check and the activity recognition updates that start rides
 * automatically.
 */
public final class AppHelper {

    /** How often activity recognition reports, in ms. */
    private static final long DETECTION_INTERVAL_MS = 10000L;

    private AppHelper() {
    }

    /**
     * Whether a network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Null when no network is active, which counts as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Starts activity recognition updates, delivered to ActivityRecognitionService.
     */
    public static void startActivityRecognition(Context context) {
        // Every 10 s. Requesting again with the same PendingIntent replaces the earlier request.
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(DETECTION_INTERVAL_MS, recognitionIntent(context));
    }

    /**
     * Stops the activity recognition updates started by startActivityRecognition(Context).
     */
    public static void stopActivityRecognition() {
        // Uses the application instance so callers need no context. This needs
        // ApplicationActivity.onCreate to have run.
        Context context = ApplicationActivity.getInstance();
        ActivityRecognition.getClient(context).removeActivityUpdates(recognitionIntent(context));
    }

    // The same PendingIntent for request and removal, so removal finds the request.
    private static PendingIntent recognitionIntent(Context context) {
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        // Same target and request code 0 give matching PendingIntents; FLAG_UPDATE_CURRENT keeps
        // one and refreshes its extras.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
