/*
 * Receives activity recognition results on a background worker thread and, when the device appears
 * to be in a vehicle while no trip is recorded as running, plays a short sound and opens the
 * splash screen flagged as launched from the service. The trip state comes from the shared local
 * store and the launch can be suppressed by the application's debug flag. Intents without a
 * recognition result are ignored.
 */
package com.wellerex.ridar.Services;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.wellerex.ridar.ActivitySplash;
import com.wellerex.ridar.ApplicationActivity;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.storage.LocalStore;

public class ActivityRecognitionService extends IntentService {

    private LocalStore tripMonitor;

    // Must create a default constructor
    public ActivityRecognitionService() {
        // Used to name the worker thread, important only for debugging.
        super(ActivityRecognitionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Other intents delivered to this service fall through and do nothing.
        if (ActivityRecognitionResult.hasResult(intent)) {
            DetectedActivity mostProbableActivity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();

            Log.d("CheckTripService", "method=CheckTripService.onHandleIntent"+
                    " activity.name=" + mostProbableActivity.getType() +
                    " activity.confidence= " + mostProbableActivity.getConfidence() );

            tripMonitor = LocalStore.getInstance(this);
            Log.d("travel", "" +tripMonitor.isTraveling());

            // Confidence must exceed 75, so a reading of 75 is rejected and 76 passes; an ongoing
            // trip blocks a second launch.
            boolean isUserDriving = !tripMonitor.isTraveling()
                    && mostProbableActivity.getType() == DetectedActivity.IN_VEHICLE
                    && mostProbableActivity.getConfidence() > 75;

            if (isUserDriving) {

                Boolean debugEnabled = ((ApplicationActivity) getApplication()).getDebugEnabled();

                Log.i("CheckTripService", "isUserDriving=" + isUserDriving +" isClosed="+debugEnabled);

                // Only an explicit false stops here, before any sound or launch; a null or true
                // flag lets the launch proceed.
                if (debugEnabled != null && !debugEnabled) {
                    return;
                }

                Intent startRideActivity = new Intent(this, ActivitySplash.class);
                startRideActivity.putExtra("extraFromService", true);
                // NEW_TASK is needed to start an activity from a service context; with CLEAR_TASK,
                // any existing task for the activity is cleared before the splash screen starts.
                startRideActivity.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notification_ridar_temp);

                // MediaPlayer.create returns null when the player cannot be prepared; the activity
                // is still started without the sound.
                if(mediaPlayer != null){
                    mediaPlayer.setLooping(false);
                    // Each detection makes its own player, so it is released once the sound ends.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    mediaPlayer.start();
                }

                startActivity(startRideActivity);
            }
        }
    }
}
