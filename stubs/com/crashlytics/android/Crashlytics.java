// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): log(message) writes to logcat.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
