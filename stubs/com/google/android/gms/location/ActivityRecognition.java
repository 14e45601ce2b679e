// Stand-in for Google Play services' ActivityRecognition entry point: getClient(context) gives the
// ActivityRecognitionClient that activity updates are requested and removed through.
package com.google.android.gms.location;

import android.content.Context;

public final class ActivityRecognition {

    private ActivityRecognition() {
    }

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
