package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.View;

import com.wellerex.ridar.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimerTask;

/**
 * GPS switched off and on during a car ride, and the ride's auto-stop.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsStateTest {

    /**
     * The IDs the ride service posts its GPS and auto-stop notifications under; they must match
     * the service.
     */
    private static final int GPS_NOTIFICATION = 756;
    private static final int AUTO_STOP_NOTIFICATION = 757;

    private Application app;
    private ShadowLocationManager locations;
    private ShadowNotificationManager notifications;
    private ActivityController<ActivityRadar> radar;
    private ServiceController<ServiceLocation> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Every sound reports a length of 500 ms, so the ride's players can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
    }

    @Test
    public void gpsOffAndOnDuringRideIsReportedAndCleared() {
        startCarRide();
        View gpsMessage = radar.get().findViewById(R.id.tvCarRideGPS);
        assertEquals(View.GONE, gpsMessage.getVisibility());

        setGps(false);
        Notification shown = notifications.getNotification(GPS_NOTIFICATION);
        assertEquals("GPS Disabled", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(View.VISIBLE, gpsMessage.getVisibility());

        setGps(true);
        assertNull(notifications.getNotification(GPS_NOTIFICATION));
        assertEquals(View.GONE, gpsMessage.getVisibility());

        // Once the service is destroyed, a GPS change must post nothing.
        service.destroy(); // stopped mid-ride, as on sign-out: no GPS watch outlives the service
        setGps(false);
        assertNull(notifications.getNotification(GPS_NOTIFICATION));
    }

    @Test
    public void pauseStopsGpsWatchAndEndRemovesItsNotification() throws Exception {
        startCarRide();
        // The first pause stops the GPS watch, and the second call resumes it.
        radar.get().pauseRide(null);
        TestSupport.idle();
        setGps(false);
        assertNull(notifications.getNotification(GPS_NOTIFICATION));
        setGps(true);

        radar.get().pauseRide(null);
        TestSupport.idle();
        setGps(false);
        assertNotNull(notifications.getNotification(GPS_NOTIFICATION));

        // Ending the ride (command 1020) removes the GPS notification.
        new Messenger(service.get().onBind(null)).send(Message.obtain(null, 1020));
        TestSupport.idle();
        assertNull(notifications.getNotification(GPS_NOTIFICATION));
    }

    @Test
    public void standingStillArmsTheAutoStopWhichEndsTheRide() throws Exception {
        startCarRide();
        // Two fixes at the same point with no speed, 10 s apart, arm the auto-stop.
        fix(60.1700, 24.9400, 0f);
        fix(60.1700, 24.9400, 0f);
        // Ten minutes on the Timer are not waited for: the armed task is taken off its Timer and
        // run as the Timer would run it.
        TimerTask autoStop = armedAutoStop();
        // cancel() returns true only for a task that is scheduled and has not run; it also keeps
        // the Timer from running it a second time.
        assertTrue(autoStop.cancel());
        autoStop.run();
        TestSupport.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ride has ended once the summary screen has been started.
                return shadowOf(radar.get()).peekNextStartedActivity() != null;
            }
        });
        assertNotNull(notifications.getNotification(AUTO_STOP_NOTIFICATION));
        // Auto-stop takes the service out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(ActivityCarRideSummary.class.getName(),
                shadowOf(radar.get()).getNextStartedActivity().getComponent().getClassName());
        setGps(false); // the ended ride watches the GPS no more
        assertNull(notifications.getNotification(GPS_NOTIFICATION));
    }

    @Test
    public void movingFixCancelsThePendingAutoStop() throws Exception {
        startCarRide();
        fix(60.1700, 24.9400, 0f);
        fix(60.1700, 24.9400, 0f);
        TimerTask first = armedAutoStop();
        // A fix with a speed of 15 cancels the pending auto-stop.
        fix(60.1710, 24.9400, 15f);
        // cancel() is false for a task that the moving fix has already cancelled.
        assertFalse(first.cancel());

        // A service destroyed mid-ride leaves no countdown and no sensor listener behind.
        fix(60.1710, 24.9400, 0f);
        TimerTask second = armedAutoStop();
        service.destroy();
        // Destroying the service has already cancelled the second countdown.
        assertFalse(second.cancel());
        assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service.get()));
    }

    /** A signed-in user's car ride, with the host running the ride service and binding it. */
    private void startCarRide() {
        TestSupport.signUpConfirmed("Gps Rider", TestSupport.newEmail(), "password1");
        radar = Robolectric.buildActivity(ActivityRadar.class,
                new Intent(app, ActivityRadar.class).putExtra("extraVehicle", 0)).create();
        Intent start = TestSupport.nextStartedService();
        assertEquals(ServiceLocation.class.getName(), start.getComponent().getClassName());
        service = TestSupport.hostServiceLocation(start);
        // The host runs the service's start before the screen starts and binds it.
        radar.start().resume().visible();
        TestSupport.idle();
    }

    /** Switches the GPS provider; the location manager sends PROVIDERS_CHANGED, as the system does. */
    private void setGps(boolean on) {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        TestSupport.idle();
    }

    /** Reports a GPS fix 10 s on the clock after the last; a speed of 0 is left out of the fix. */
    private void fix(double latitude, double longitude, float speed) {
        // Advances the clock 10 s, so each fix is a new, later reading.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        TestSupport.reportGpsFix(latitude, longitude, 5f, speed > 0f ? speed : -1,
                System.currentTimeMillis(), SystemClock.elapsedRealtimeNanos());
    }

    private TimerTask armedAutoStop() throws Exception {
        // Reads the private autoStopTask field by name, so renaming that field breaks these tests.
        java.lang.reflect.Field task = ServiceLocation.class.getDeclaredField("autoStopTask");
        task.setAccessible(true);
        return (TimerTask) task.get(service.get());
    }
}
