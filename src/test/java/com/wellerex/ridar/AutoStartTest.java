/*
 * Robolectric tests of automatic ride start. Each test turns the settings switch on, waits for the
 * single ActivityRecognition update request, then feeds detected activities to
 * ActivityRecognitionService. From there it follows the started activities from splash to
 * ActivityMain to ActivityRadar. setUp clears requests left in the static registry and records
 * every ShadowMediaPlayer, so notificationSoundPlayed can look for the notification sound.
 * runRecognition runs the service to completion and returns the activity it started, or null when
 * it started none, which is how the negative cases are asserted.
 */
package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Switch;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.wellerex.ridar.Services.ActivityRecognitionService;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.storage.LocalStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity recognition starts a car ride on its own when the user drives.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    private Application app;
    /**
     * Filled by the create listener set in setUp; shared by every player created during the test,
     * not only the notification sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The recognition registry is device-wide (static): drop what earlier tests left there.
        for (PendingIntent stale : ActivityRecognitionClient.getRequestedIntents())
            ActivityRecognition.getClient(app).removeActivityUpdates(stale);
        // Every data source reports a 500 ms duration and no preparation delay, so any sound the
        // app loads can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
    }

    @Test
    public void drivingStartsCarRideWhenAutoStartIsOn() throws Exception {
        ActivityController<ActivityMain> main = TestSupport.signedInMain("Auto Driver");
        // setAutoStart asserts the switch starts off and clicks it; the cloud save and the update
        // request follow asynchronously.
        setAutoStart(main.get(), true);
        // Polls until exactly one request exists and it targets ActivityRecognitionService; its
        // PendingIntent is then used as the delivery path.
        PendingIntent updates = waitForUpdates(true);

        // The recognition service answers through the registered PendingIntent.
        shadowOf(app).clearStartedServices();
        updates.send(app, 0, result(DetectedActivity.IN_VEHICLE, 80));
        // clearStartedServices above makes this the service started by the send rather than any
        // service started during sign-in.
        Intent splash = runRecognition(shadowOf(app).getNextStartedService());
        assertEquals(ActivitySplash.class.getName(), splash.getComponent().getClassName());
        // The extra marks the splash as opened by the recognition service.
        assertTrue(splash.getBooleanExtra("extraFromService", false));
        assertTrue(notificationSoundPlayed());

        // Each screen is built from the intent the previous one started: splash leads to main, and
        // main goes straight on to the ride.
        Intent mainIntent = shadowOf(Robolectric.buildActivity(ActivitySplash.class, splash).setup().get()).getNextStartedActivity();
        ActivityMain autoMain = Robolectric.buildActivity(ActivityMain.class, mainIntent).setup().get();
        Intent ride = shadowOf(autoMain).getNextStartedActivity();
        assertEquals(ActivityRadar.class.getName(), ride.getComponent().getClassName());
        // ActivityRadar receives vehicle 0 here, while the cyclist screen in CyclistRideTest
        // receives 1.
        assertEquals(0, ride.getIntExtra("extraVehicle", -1));
        assertTrue(autoMain.isFinishing());
        // Starting the ride removed the updates.
        assertTrue(ActivityRecognitionClient.getRequestedIntents().isEmpty());
    }

    @Test
    public void onlyConfidentDrivingWithNoRideUnderWayOpensTheApp() {
        // Three rejections: IN_VEHICLE at 75 (the first test opened the app at 80), ON_BICYCLE
        // even at 95, and IN_VEHICLE at 95 once the traveling flag is set.
        assertNull(runRecognition(resultFor(DetectedActivity.IN_VEHICLE, 75)));
        assertNull(runRecognition(resultFor(DetectedActivity.ON_BICYCLE, 95)));
        // Sets LocalStore's traveling flag; the car case that follows differs from the first
        // test's only in this flag and in confidence 95 instead of 80.
        LocalStore.getInstance(app).setRideStarted(true);
        assertNull(runRecognition(resultFor(DetectedActivity.IN_VEHICLE, 95)));
        // No rejected case played the notification sound.
        assertFalse(notificationSoundPlayed());
    }

    @Test
    public void autoStartSettingFollowsTheUserThroughLogoutAndSignIn() {
        ActivityController<ActivityMain> main = TestSupport.signedInMain("Auto Keeper");
        // Kept so the same account can sign in again after logout.
        String email = main.get().getAccountEmail();
        setAutoStart(main.get(), true);
        waitForUpdates(true);

        // The request list is checked right after the click, without waiting, so logout removes
        // the updates synchronously.
        main.get().findViewById(R.id.bSettingsLogout).performClick();
        assertTrue(ActivityRecognitionClient.getRequestedIntents().isEmpty());
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // The old main screen is torn down before a new one is built from a fresh sign-in.
        main.pause().stop().destroy();

        // The stored AUTO_SERVICE setting turns the updates on again when the main screen opens.
        ActivityController<ActivityMain> again = Robolectric.buildActivity(ActivityMain.class,
                TestSupport.signInThroughLogin(email, "password1")).setup();
        waitForUpdates(true);
        // The reopened main screen starts no activity; only the updates come back.
        assertNull(shadowOf(again.get()).getNextStartedActivity());

        // The switch now reads on, from the stored setting; setAutoStart asserts that before
        // turning it off.
        setAutoStart(again.get(), false);
        waitForUpdates(false);
    }

    /**
     * idle lets pending work settle before the state check; performClick toggles the switch and so
     * fires the save listener.
     */
    private void setAutoStart(ActivityMain main, boolean on) {
        TestSupport.idle();
        Switch autoStart = (Switch) main.findViewById(R.id.swSettingsAutoStart);
        assertEquals(!on, autoStart.isChecked());
        autoStart.performClick();
    }

    /** Waits until activity updates are (or are no longer) requested, and returns the request. */
    private PendingIntent waitForUpdates(final boolean requested) {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once emptiness matches the wanted state: a non-empty list for true, an
                // empty one for false.
                return ActivityRecognitionClient.getRequestedIntents().isEmpty() != requested;
            }
        });
        List<PendingIntent> intents = ActivityRecognitionClient.getRequestedIntents();
        // Nothing more is checked for false; for true exactly one request must target
        // ActivityRecognitionService.
        if (!requested) return null;
        assertEquals(1, intents.size());
        assertEquals(ActivityRecognitionService.class.getName(),
                shadowOf(intents.get(0)).getSavedIntent().getComponent().getClassName());
        return intents.get(0);
    }

    /**
     * Packs one DetectedActivity at the given confidence into the extra the recognition service
     * reads, stamped with wall-clock and boot-relative times.
     */
    private static Intent result(int activity, int confidence) {
        return new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
                new ActivityRecognitionResult(new DetectedActivity(activity, confidence),
                        System.currentTimeMillis(), android.os.SystemClock.elapsedRealtime()));
    }

    private Intent resultFor(int activity, int confidence) {
        // Targets the service directly, for tests that skip the PendingIntent.
        return result(activity, confidence).setClass(app, ActivityRecognitionService.class);
    }

    /** Runs the service with the intent as the system would; returns the activity it started. */
    private Intent runRecognition(Intent intent) {
        // Cleared so the returned intent can only come from this service run.
        shadowOf(app).clearNextStartedActivities();
        final ServiceController<ActivityRecognitionService> service =
                Robolectric.buildService(ActivityRecognitionService.class, intent).create().startCommand(0, 1);
        // IntentService handles the intent on its worker thread and then stops itself.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        // Destroyed once it has stopped itself, so each call runs a fresh service.
        service.destroy();
        return shadowOf(app).getNextStartedActivity();
    }

    private boolean notificationSoundPlayed() {
        // A player counts only if its source is the notification sound resource and it reached
        // STARTED.
        for (ShadowMediaPlayer player : players)
            if (player.getSourceResId() == R.raw.notification_ridar_temp
                    && player.getState() == ShadowMediaPlayer.State.STARTED)
                return true;
        return false;
    }
}
