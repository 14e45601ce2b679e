/*
 * Robolectric tests of the cyclist ride screen and the ServiceLocation it starts and binds.
 * openRide creates the activity, has the host run the start it asked for, completes the lifecycle
 * and waits for the telemetry status to read Connected. Fixes then go through the platform
 * location manager, and hits come from a test MQTT manager publishing to the rider's hits topic.
 * Every telemetry topic that manager receives is appended to received. Results are read from the
 * screen's text views, the service's ride summary, the Cognito datasets bikeStats and rides, and
 * the latest wake lock.
 */
package com.wellerex.ridar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.regions.Regions;
import com.wellerex.ridar.Classes.TelemetryClient;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The cyclist ride. The test plays the host: it runs ServiceLocation for the screen's
 * start and bind, feeds GPS fixes through the platform LocationManager and plays the server with
 * its own MQTT manager on the in-process broker.
 */
@RunWith(RobolectricTestRunner.class)
public class CyclistRideTest {

    private Application app;
    private ActivityController<ActivityCyclistRide> ride;
    private ServiceController<ServiceLocation> service;
    private AWSIotMqttManager server;
    /** The topic of every telemetry message the server received. */
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The start intent the host ran, kept to check its extras and to repeat the start later.
     */
    private Intent serviceIntent;
    /**
     * GPS time of the last fix in milliseconds; fix adds 2000 before each report, so the first fix
     * is stamped 1002000.
     */
    private long fixTime = 1000000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the ride starts without asking; the permission test denies them
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Gives the direction-change sound a 500 ms duration so the player can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.changed_direction),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Subscribed to every telemetry topic; only topics are recorded, so tests check how many
        // messages arrived and where, not their bodies.
        server = TestSupport.ridersServer("telemetry/#", new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(String topic, byte[] data) {
                received.add(topic);
            }
        });
    }

    @After
    public void tearDown() {
        // Each test opens its own server connection in setUp; this closes it.
        server.disconnect();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Signs a cyclist in and taps the moto button on the main screen; returns the ride intent. */
    private Intent motoButtonIntent() {
        ActivityController<ActivityMain> main = TestSupport.signedInMain("Cyclist");
        // The moto button must lead to the cyclist screen, as the assertion below checks.
        main.get().findViewById(R.id.ibMainGoMoto).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityCyclistRide.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A signed-in user's ride intent as ActivityMain builds it, without going through the main screen. */
    private static Intent rideIntent(boolean miles) {
        // A fresh email each time gives a new confirmed account, signed in for the ride.
        TestSupport.signUpConfirmed("Cyclist", TestSupport.newEmail(), "password1");
        // Vehicle 1 with the unit flag: true shows MI, false shows KM, as the km test checks.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityCyclistRide.class)
                .putExtra("extraVehicle", 1).putExtra("extraUnit", miles);
    }

    /** Opens the ride screen as the system would, running the service it starts and binds. */
    private ActivityCyclistRide openRide(Intent intent) {
        // Offered before create, so the start and bind the screen asks for find a service
        // controller.
        service = TestSupport.offerServiceLocation();
        ride = Robolectric.buildActivity(ActivityCyclistRide.class, intent).create();
        // Runs between create and start, so the start command is handled before the bind arrives
        // and the rest of the lifecycle runs.
        runStart();
        ride.start().postCreate(null).resume().visible();
        // Tests begin only with a live telemetry link, since fixes and hits go through it.
        waitConnected();
        return ride.get();
    }

    /** Host: runs the start the app asked for, before any bind is delivered, and lists it as running. */
    private void runStart() {
        serviceIntent = TestSupport.nextStartedService();
        TestSupport.runServiceLocationStart(service, serviceIntent);
    }

    private void waitConnected() {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(R.id.tvIotConnectionStatus).endsWith("Connected");
            }
        });
    }

    /** Reports a GPS fix without speed; fixes are 2 s apart in GPS time. */
    private void fix(double lat, double lng, float accuracy) {
        // Example: fixTime goes from 1000000 to 1002000 ms, and the nanosecond stamp is that value
        // times 1000000.
        fixTime += 2000L;
        TestSupport.reportGpsFix(lat, lng, accuracy, -1, fixTime, fixTime * 1000000L);
    }

    /** A hits message from the server side, as a searcher that has seen this rider. */
    private void seenBy(String searcherId) throws Exception {
        // A JSON body carrying searcherId and the current time, sent at QoS 0 to this rider's hits
        // topic; idle then lets the app handle it.
        server.publishString("{\"searcherId\":\"" + searcherId + "\",\"notificationTime\":" + System.currentTimeMillis() + "}",
                "hits/" + thing(), AWSIotMqttQos.QOS0);
        TestSupport.idle();
    }

    private String text(int id) {
        return TestSupport.text(ride.get(), id);
    }

    /** The thing name the app registered; the server addresses hits to it. */
    private static String thing() throws Exception {
        // Read by reflection because the field is private and the server side needs the exact
        // topic suffix.
        java.lang.reflect.Field f = TelemetryClient.class.getDeclaredField("thingName");
        f.setAccessible(true);
        return (String) f.get(TelemetryClient.getInstance());
    }

    private static Dataset dataset(String name) {
        // Opens the named dataset with the signed-in user's credentials, so reads see what the app
        // stored for that user.
        return new CognitoSyncManager(RuntimeEnvironment.getApplication(), Regions.US_EAST_1,
                UserAuth.getInstance().getCredentialsProvider()).openOrCreateDataset(name);
    }

    private void click(int id) {
        ride.get().findViewById(id).performClick();
        TestSupport.idle();
    }

    // Start from the moto button.
    @Test
    public void motoButtonStartsBoundServiceWithWakeLockAndTelemetry() throws Exception {
        ActivityCyclistRide activity = openRide(motoButtonIntent());

        // The service got vehicle 1 from the moto intent, and the screen holds the same ride UUID
        // as the service.
        assertEquals(1, serviceIntent.getIntExtra("extraVehicle", -1));
        assertEquals(service.get().rideUuid, activity.uuidString);
        assertEquals("PAUSE RIDE", text(R.id.bCyclistRideBtnPause));
        // The ride holds a wake lock while it runs; the end test checks that it is released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Any payload on hits is shown in tvIotMessageArrived, even one that is not a hits JSON.
        server.publishString("ping", "hits/" + thing(), AWSIotMqttQos.QOS0);
        TestSupport.idle();
        assertEquals("IoT Message Arrived: ping", text(R.id.tvIotMessageArrived));
    }

    // Riding.
    @Test
    public void ridingPublishesAccurateFixesAndShowsFigures() throws Exception {
        openRide(motoButtonIntent());
        String topic = "telemetry/target/" + thing();

        fix(42.0, 23.0, 5f);
        // The sleep makes the ride time at least one second before the second fix.
        TestSupport.sleep(1100);
        fix(42.0, 23.01, 5f);
        // The 20 m accuracy fix is left out, so only two topics arrive and the distance counts one
        // step.
        fix(42.0, 23.02, 20f);

        assertEquals(Arrays.asList(topic, topic), received);
        long secs = ServiceLocation.rideSummary.getTotalRideTime();
        assertTrue(secs >= 1);
        // Ride time is shown as minutes and seconds; for example 65 s reads 01:05.
        assertEquals(String.format("%02d:%02d", secs / 60, secs % 60), text(R.id.tvCyclistRideTime));
        // One step of 0.01 degree of longitude at latitude 42 is about 0.826 km, which is 0.51
        // miles.
        assertEquals("0.51", text(R.id.tvCyclistRideDistance));
        assertEquals("MI", text(R.id.tvCyclistRideDistanceUnit));
        assertEquals("0", text(R.id.tvCyclistRideDetections));
    }

    // Being seen.
    @Test
    public void eachSearcherRaisesTheDetectionCountOnce() throws Exception {
        openRide(motoButtonIntent());

        seenBy("car-1");
        assertEquals("1", text(R.id.tvCyclistRideDetections));
        seenBy("car-1");
        // A second hit from car-1 is a repeat; only car-2 adds one, giving 2.
        seenBy("car-2");
        assertEquals("2", text(R.id.tvCyclistRideDetections));
    }

    // Pause, resume and end.
    @Test
    public void pauseResumeThenEndStoresRideAndShowsSummaryAndStats() throws Exception {
        openRide(motoButtonIntent());
        fix(42.0, 23.0, 5f);
        click(R.id.bCyclistRideBtnPause);
        assertEquals("RESUME RIDE", text(R.id.bCyclistRideBtnPause));
        // A fix while paused is not published, so received stays at 1.
        fix(42.0, 23.05, 5f);
        assertEquals(1, received.size());
        click(R.id.bCyclistRideBtnPause);
        assertEquals("PAUSE RIDE", text(R.id.bCyclistRideBtnPause));
        // Resuming reconnects telemetry, so the test waits for Connected before sending more
        // fixes.
        waitConnected();
        fix(42.0, 23.05, 5f);
        TestSupport.sleep(1100);
        fix(42.0, 23.06, 5f);
        seenBy("car-1");
        // The three are the first fix and the two after resuming; the paused fix is not among
        // them.
        assertEquals(3, received.size());

        service.get().onStartCommand(serviceIntent, 0, 2); // a repeated start: still one wake lock hold
        click(R.id.bCyclistRideBtnEnd);
        long secs = ServiceLocation.rideSummary.getTotalRideTime();
        // The single hit from car-1 is stored as the total detections in bikeStats, and rides
        // holds one entry, ride0, whose vehicle field is "0".
        assertEquals("1", dataset("bikeStats").get("totalDetections"));
        assertEquals(1, dataset("rides").getAll().size());
        assertTrue(dataset("rides").get("ride0").contains("\"vehicle\":\"0\""));
        Intent summaryIntent = shadowOf(ride.get()).getNextStartedActivity();
        assertEquals(ActivityCarRideSummary.class.getName(), summaryIntent.getComponent().getClassName());
        assertTrue(ride.get().isFinishing());

        // The summary is built from the intent the ended ride started and shows the same time and
        // detection count.
        ActivityCarRideSummary summary = Robolectric.buildActivity(ActivityCarRideSummary.class, summaryIntent).setup().get();
        assertEquals(String.format("%02d:%02d", secs / 60, secs % 60), TestSupport.text(summary, R.id.tvCarRideTime));
        assertEquals("1", TestSupport.text(summary, R.id.tvCarRideRidar));
        assertEquals("0 | 0 | 0 | 0 | 0 | 1", TestSupport.text(summary, R.id.tvCarRideDistance));
        summary.findViewById(R.id.bCarRideExit).performClick();
        Intent mainIntent = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), mainIntent.getComponent().getClassName());

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, mainIntent).setup().get();
        TestSupport.idle();
        // The moto stats tab on main shows the stored totals: one detection and 0.51, the single
        // 0.01 degree step counted after resuming.
        main.findViewById(R.id.rlBtnMyProfileStatsMoto).performClick();
        assertEquals("1", TestSupport.text(main, R.id.tvMyProfileStatsCarRidar));
        assertEquals("0.51", TestSupport.text(main, R.id.tvMyProfileStatsCarTotalDist));
        // The wake lock is released once the ride ends, even after the repeated start.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    // Rules under the jobs.

    /** A screen that comes back (rebind, 1001) gets the totals so far in the 1022 reply; km unit. */
    @Test
    public void returningScreenShowsTotalsSoFarInKm() {
        openRide(rideIntent(false));
        assertEquals("KM", text(R.id.tvCyclistRideDistanceUnit));
        // While the screen is stopped, fixes still reach the server but the distance view stays at
        // 0.00.
        ride.pause().stop();
        fix(42.0, 23.0, 5f);
        fix(42.0, 23.01, 5f);
        assertEquals(2, received.size());
        assertEquals("0.00", text(R.id.tvCyclistRideDistance));

        ride.restart().resume();
        TestSupport.idle();
        // On return the totals arrive in km: 0.01 degree of longitude at latitude 42 is about 0.83
        // km.
        assertEquals("0.83", text(R.id.tvCyclistRideDistance));
    }

    /** Without permissions nothing starts; the grant starts and binds the service. */
    @Test
    public void withoutPermissionsTheRideStartsOnlyOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        service = TestSupport.offerServiceLocation();
        ride = Robolectric.buildActivity(ActivityCyclistRide.class, rideIntent(true)).setup();
        // The screen asks for permissions with request code 20 and shows the warning instead of
        // starting.
        assertEquals(20, shadowOf(ride.get()).getLastRequestedPermission().requestCode);
        assertEquals("Permissions not granted, please start a new ride and grant permissions.", text(R.id.tvCyclistRideGPS));
        assertNull(TestSupport.nextStartedService());
        // Empty arrays, as an interrupted request delivers, start nothing.
        ride.get().onRequestPermissionsResult(20, new String[0], new int[0]); // an interrupted request
        assertNull(TestSupport.nextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Both results are 0 (PERMISSION_GRANTED), so the screen now starts the service, which the
        // host runs next.
        ride.get().onRequestPermissionsResult(20, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}, new int[]{0, 0});
        runStart();
        waitConnected();
        assertEquals(1, serviceIntent.getIntExtra("extraVehicle", -1));
        assertEquals(service.get().rideUuid, ride.get().uuidString);
    }

    /** GPS off at the start shows the dialog and the warning; the service's GPS report clears it. */
    @Test
    public void gpsOffIsShownUntilTheProviderComesBack() {
        // GPS is turned off before the ride opens, so the screen's startup check sees it disabled.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openRide(rideIntent(true));
        assertEquals("GPS is disabled in your device. Would you like to enable it?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, ride.get().findViewById(R.id.tvCyclistRideGPS).getVisibility());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // idle lets the provider change reach the service, whose GPS report hides the warning.
        TestSupport.idle();
        assertEquals(View.GONE, ride.get().findViewById(R.id.tvCyclistRideGPS).getVisibility());
    }

    /** Pausing closes the telemetry link; ending then offers Exit, which reports vehicle 0 and goes to main. */
    @Test
    public void endWithoutConnectionOffersExitToMain() {
        openRide(rideIntent(true));
        // Pausing closes the telemetry link, so ending takes the dialog path.
        click(R.id.bCyclistRideBtnPause);
        click(R.id.bCyclistRideBtnEnd);
        // The negative button is the Exit choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();

        Intent main = shadowOf(ride.get()).getNextStartedActivity();
        // The stored ride's sync also completes here, so its summary is started after main.
        while (!ActivityMain.class.getName().equals(main.getComponent().getClassName())) {
            main = shadowOf(ride.get()).getNextStartedActivity();
        }
        // The main intent carries profile and settings bundles.
        assertNotNull(main.getBundleExtra("extraProfile"));
        assertNotNull(main.getBundleExtra("extraSettings"));
        // The ride is stored even though it ended without a connection.
        assertEquals(1, dataset("rides").getAll().size());
    }
}
