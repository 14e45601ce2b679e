/*
 * Robolectric tests that drive a car ride from the main screen's car button through ActivityRadar
 * and ServiceLocation to the ride summary and the profile, then check the rules underneath. setUp
 * grants the location permissions, enables GPS and registers the six notification sounds so media
 * players can load them. It also collects the service's target broadcasts and plays the riders'
 * server on the broker, recording each telemetry payload and the car's thing name. In most tests,
 * startRide comes first, then fix() and send() push data through the service. The assertions read
 * telemetry, broadcast, the radar view's wedge colours, the playing sounds and the Cognito
 * datasets.
 */
package com.wellerex.ridar;

import static com.wellerex.ridar.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.graphics.*;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.hsr.geohash.GeoHash;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.iot.*;
import com.google.android.gms.maps.GoogleMap;
import com.wellerex.ridar.Classes.*;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

/**
 * Car ride on the radar screen and its summary. The test plays the host: it runs ServiceLocation,
 * feeds GPS fixes, registers the sounds' media and plays the riders' server on the MQTT broker.
 * A phone-sized screen leaves the summary map room for its 50 px camera padding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RadarRideTest {

    private Application app;
    private ServiceController<ServiceLocation> service;
    private ActivityController<ActivityRadar> radar;
    private AWSIotMqttManager server;
    /**
     * Raw JSON of every telemetry message the server receives, in arrival order; the list is
     * synchronized because the broker callback appends to it while the test reads it, and last()
     * parses the newest entry.
     */
    private final List<String> telemetry = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Every MediaPlayer created during the test, filled by the create listener; playing() scans
     * these to see which sound is on.
     */
    private final List<MediaPlayer> created = new ArrayList<>();
    /**
     * The target map from the service's latest local broadcast, keyed by rider id; each broadcast
     * replaces it whole, so it only reflects the most recent notification message.
     */
    private HashMap<String, TargetReading> broadcast;
    /**
     * The car's thing name, taken from the topic of the latest telemetry message; send() publishes
     * to notifications/<thing>, so a test must report a fix before it sends riders.
     */
    private String thing;
    /**
     * Fix clock in milliseconds; fix() adds 10000 before each report, so the first fix is stamped
     * 1010000 ms and the second 1020000 ms.
     */
    private long fixTime = 1000000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With both permissions granted, the radar screen starts the service without asking;
        // anInterruptedPermissionRequestStartsNoRide denies them instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // ShadowMediaPlayer needs media info for a data source before a player can use it, so each
        // raw sound's resource URI is registered here.
        for (int sound : new int[]{R.raw.changed_direction, R.raw.notification_ridar_temp, R.raw.notification_rider_ahead,
                R.raw.notification_rider_behind, R.raw.notification_rider_to_the_left, R.raw.notification_rider_to_the_right}) {
            // MediaInfo(400, 0) makes each sound last 400 ms with no preparation delay; the
            // one-second idles in the tests let a play finish, and the 600 ms idle falls inside a
            // second play.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.wellerex.ridar.android/" + sound),
                    new ShadowMediaPlayer.MediaInfo(400, 0));
        }
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                created.add(player);
            }
        });
        // The IntentFilter action, leading space included, has to match the service's broadcast
        // action exactly, or the receiver never fires and broadcast stays null.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceive(Context context, Intent intent) {
                // The "pushmsg" extra carries the filtered rider map the service broadcasts after
                // each notification message.
                broadcast = (HashMap<String, TargetReading>) intent.getSerializableExtra("pushmsg");
            }
        }, new IntentFilter(" com.wellerex.ridar.ServiceLocation"));
        // The riders' server reads every car's telemetry.
        server = TestSupport.ridersServer("telemetry/search/+", new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(String topic, byte[] data) {
                // For a topic such as telemetry/search/abc this keeps "abc", the name the car
                // publishes under.
                thing = topic.substring("telemetry/search/".length());
                telemetry.add(new String(data));
            }
        });
    }

    @After
    public void tearDown() {
        server.disconnect();
        // Only tests that went through startRide host the service, so the field can still be null
        // here.
        if (service != null) service.destroy();
    }

    /** Signs a driver in, taps the car button and runs the radar screen with its service. */
    private ActivityRadar startRide() {
        ActivityController<ActivityMain> main = TestSupport.signedInMain("Driver");
        // The car button starts the radar screen; its intent is taken from the main activity
        // below.
        main.get().findViewById(R.id.ibMainGoCar).performClick();
        // Only create() runs at first, so the service intent the radar starts can be hosted before
        // the rest of the lifecycle goes on.
        radar = Robolectric.buildActivity(ActivityRadar.class, shadowOf(main.get()).getNextStartedActivity()).create();
        Intent serviceIntent = TestSupport.nextStartedService(); // past the store's billing binder, which comes first
        assertEquals(ServiceLocation.class.getName(), serviceIntent.getComponent().getClassName());
        service = TestSupport.hostServiceLocation(serviceIntent);
        // The remaining lifecycle steps bring the screen up. The wait that follows blocks until
        // the telemetry link reports a connection, so later fixes are published.
        radar.start().postCreate(null).resume().visible();
        waitForText(radar.get(), R.id.tvIotConnectionStatus, "IoT Connection Status: Connected");
        return radar.get();
    }

    /** Reports a GPS fix, 10 s after the last one; a negative speed leaves the speed out. */
    private void fix(double lat, double lng, float accuracy, float speed) {
        fixTime += 10000L;
        // The second argument is the fix time in ms and the last is elapsed realtime in ns,
        // derived as fixTime * 1000000.
        TestSupport.reportGpsFix(lat, lng, accuracy, speed, fixTime, fixTime * 1000000L);
    }

    private JSONObject last() throws Exception {
        // Throws if no telemetry has arrived yet, so callers report at least one accepted fix
        // first.
        return new JSONObject(telemetry.get(telemetry.size() - 1));
    }

    /** The server tells the car of riders: id, angle, km, age in s (each valid 30 s). */
    private void send(Object... riders) {
        // Riders come in groups of four values. For example send("rider-1", 90, 0.11, 0) builds
        // [{"angle":90,"distance":0.11,"riderId":"rider-1","notificationTime":<now>,"validity":30}],
        // and an age of 60 sets notificationTime 60000 ms back, past the 30 s validity. With no
        // arguments the payload is [], which clears the car's targets.
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < riders.length; i += 4) {
            json.append(i > 0 ? "," : "").append(String.format(Locale.US,
                    "{\"angle\":%s,\"distance\":%s,\"riderId\":\"%s\",\"notificationTime\":%d,\"validity\":30}",
                    riders[i + 1], riders[i + 2], riders[i], System.currentTimeMillis() - 1000L * (Integer) riders[i + 3]));
        }
        server.publishString(json.append("]").toString(), "notifications/" + thing, AWSIotMqttQos.QOS0);
        // Idling lets the service handle the message and the radar screen update before the caller
        // asserts.
        TestSupport.idle();
    }

    /** Draws the view as the screen would; gives the colours of the wedges drawn. */
    private static List<Integer> draw(View view) {
        final List<Integer> wedges = new ArrayList<>();
        // Only drawPath is recorded, one paint colour per path, so the list holds the radar
        // wedges. Anything else is drawn into the bitmap and ignored. Bitmap.createBitmap throws
        // on a zero width or height, so the view must be laid out first.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                wedges.add(paint.getColor());
            }
        });
        return wedges;
    }

    private boolean playing(int sound) {
        // A sound counts as playing if any player created for that raw resource id is playing now;
        // players that ended don't match.
        for (MediaPlayer player : created)
            if (shadowOf(player).getSourceResId() == sound && player.isPlaying()) return true;
        return false;
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        // Polls until the view's text equals the expected string exactly, for screens that update
        // after asynchronous work.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    private static Map<String, String> cloud(String dataset) {
        // Opens the named Cognito Sync dataset with the signed-in user's credentials and returns
        // its records as a key-to-value map.
        return new CognitoSyncManager(null, null, UserAuth.getInstance().getCredentialsProvider()).openOrCreateDataset(dataset).getAll();
    }

    @Test
    public void startRegistersWithServiceAndConnectsTelemetry() throws Exception {
        ActivityRadar activity = startRide();
        assertEquals(ActivityRadar.class.getName(), activity.getIntent().getComponent().getClassName());
        assertNotNull(activity.uuidString);
        // The radar screen and the hosted service share one ride UUID.
        assertEquals(service.get().rideUuid, activity.uuidString);
        assertEquals("PAUSE DRIVE", text(activity, R.id.bRadarBtnPause));
        assertEquals(View.GONE, activity.findViewById(R.id.noInternetImg).getVisibility());
        // The server learns the car's thing from its first fix, then reaches it on notifications/<thing>.
        fix(60.0, 24.0, 5f, 10f);
        // The first accepted fix is published with the car's thing as its id, the same name the
        // server took from the topic.
        assertEquals(thing, last().getString("id"));
        send();
        // An empty rider list still reaches the screen, which echoes the raw payload.
        assertEquals("IoT Message Arrived: []", text(activity, R.id.tvIotMessageArrived));
    }

    @Test
    public void drivingPublishesAccurateFixesAndAddsUpTheRide() throws Exception {
        ActivityRadar activity = startRide();
        fix(60.0, 24.0, 5f, 10f);
        // Accuracy 25 m is at or over the 20 m limit, so this fix is dropped from telemetry and
        // the route.
        fix(60.0005, 24.0, 25f, 10f);
        // The real one-second wait gives the ride a measurable duration; ride time follows this
        // clock, not the 10 s fix stamps.
        TestSupport.sleep(1050);
        fix(60.001, 24.0, 5f, 10f);
        // Two of the three fixes were accurate enough to publish.
        assertEquals(2, telemetry.size());
        assertEquals(GeoHash.geoHashStringWithCharacterPrecision(60.001, 24.0, 9), last().getString("location"));
        assertEquals(0.0, last().getDouble("heading"), 0.01);
        assertEquals(60.001, last().getDouble("latitude"), 1e-9);
        // A GPS speed of 10 m/s is reported as 10 * 3.6 = 36 km/h.
        assertEquals(36.0, last().getDouble("speed"), 0.01);
        assertEquals(System.currentTimeMillis(), last().getLong("updateTime"), 60000);
        assertTrue(text(activity, R.id.tvIotDeliverTelemetry).startsWith("IoT Deliver Telemetry: {"));
        List<LocationUpdate> history = TelemetryClient.getInstance().getTelemetryHistory();
        assertEquals(60.0, history.get(0).getLatitude(), 1e-9);
        assertEquals(60.001, history.get(1).getLatitude(), 1e-9);
        // 0.001 degree of latitude is about 111.3 m, so the ride adds 0.1113 km between the two
        // accepted fixes.
        assertEquals(0.1113, ServiceLocation.rideSummary.getTotalDistanceKM(), 0.001);
        assertEquals(1, ServiceLocation.rideSummary.getTotalRideTime());
    }

    @Test
    public void detectionsAreFilteredBroadcastDrawnAndCountedOncePerRider() {
        ActivityRadar activity = startRide();
        fix(60.0, 24.0, 5f, 10f);
        fix(60.001, 24.0, 5f, 10f); // north: heading 360 - 0
        // Of three riders, "far" at 0.5 km is out of range and "old" is 60 s old against a 30 s
        // validity, so only rider-1 is kept.
        send("rider-1", 90, 0.11, 0, "far", 0, 0.5, 0, "old", 0, 0.1, 60);
        assertEquals(Collections.singleton("rider-1"), broadcast.keySet());
        // The bearing is 360 - heading + angle, here 360 - 0 + 90 = 450, left unwrapped.
        assertEquals(450.0, broadcast.get("rider-1").getBearing(), 0.01);
        assertEquals(0.11, broadcast.get("rider-1").getDistance(), 1e-9);
        assertEquals(View.GONE, activity.findViewById(R.id.tvCarRideRadar).getVisibility());
        // One rider gives one wedge, in the colour used for a rider at 0.11 km.
        assertEquals(Collections.singletonList(Color.parseColor("#faf563")), draw(activity.clDrawRadarPoints));
        // An angle of 90 picks the to-the-right sound.
        assertTrue(playing(R.raw.notification_rider_to_the_right));
        send("rider-1", 90, 0.11, 0);
        // A second message with the same rider doesn't count it again.
        assertEquals(1, ServiceLocation.rideSummary.getTotalDetections());
    }

    @Test
    public void pauseAndResumeFollowTheServiceReply() {
        ActivityRadar activity = startRide();
        fix(60.0, 24.0, 5f, 10f);
        activity.findViewById(R.id.bRadarBtnPause).performClick();
        // The button text changes only after the service answers, so the looper must run first.
        TestSupport.idle();
        assertEquals("RESUME DRIVE", text(activity, R.id.bRadarBtnPause));
        fix(60.001, 24.0, 5f, 10f);
        // The fix made while paused is neither published nor kept in the history.
        assertEquals(1, telemetry.size());
        assertEquals(1, TelemetryClient.getInstance().getTelemetryHistory().size());
        activity.findViewById(R.id.bRadarBtnPause).performClick();
        TestSupport.idle();
        assertEquals("PAUSE DRIVE", text(activity, R.id.bRadarBtnPause));
        // Resuming reconnects telemetry, so the test waits for that before the next fix can be
        // published.
        waitForText(activity, R.id.tvIotConnectionStatus, "IoT Connection Status: Connected");
        fix(60.002, 24.0, 5f, 10f);
        assertEquals(2, telemetry.size());
        // The ride goes on from the first fix after the pause.
        assertEquals(0f, ServiceLocation.rideSummary.getTotalDistanceKM(), 0f);
    }

    @Test
    public void lostConnectionClearsTargetsAndEndingOfflineOffersExit() {
        ActivityRadar activity = startRide();
        fix(60.0, 24.0, 5f, 10f);
        send("rider-1", 10, 0.11, 0);
        // A rider at 0.11 km is in range and gives one wedge before the link drops.
        assertEquals(1, draw(activity.clDrawRadarPoints).size());
        TelemetryClient.getInstance().disconnect(); // the link drops
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noInternetImg).getVisibility());
        // Losing the connection clears the targets, so nothing is drawn.
        assertEquals(0, draw(activity.clDrawRadarPoints).size());
        activity.findViewById(R.id.bRadarBtnEnd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Ending offline shows the no-connection message; its negative button leaves the ride.
        assertEquals(app.getString(R.string.err_no_connection), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        Intent next = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) next = i; // the first one started
        // Going back to the main screen carries the profile and settings bundles.
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getBundleExtra("extraProfile"));
        assertNotNull(next.getBundleExtra("extraSettings"));
        assertTrue(activity.isFinishing());
        // The ride still gets an end time although it could not be saved online.
        assertTrue(ServiceLocation.rideSummary.getEndTime() > 0);
    }

    @Test
    public void endRideSavesItAndShowsTheSummaryThenTheProfile() {
        ActivityRadar activity = startRide();
        fix(60.0, 24.0, 5f, 10f);
        TestSupport.sleep(1050);
        // This fix is accepted, so telemetry and distance use it.
        fix(60.00003, 24.0, 5f, 10f); // 3 m: left out of the route line
        fix(60.01, 24.0, 5f, 10f);
        // A rider 0.1 km ahead gives the ride one detection.
        send("rider-1", 0, 0.1, 0);
        fix(60.02, 24.0, 5f, 10f);
        activity.findViewById(R.id.bRadarBtnEnd).performClick();
        TestSupport.idle();
        // Ending the ride makes the service stop itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The screen's ride-state request after the end starts no GPS watch or telemetry again.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION)).isEmpty());
        Map<String, String> stats = cloud("carStats");
        assertEquals("1", stats.get("globalTotalDetections"));
        // From 60.0 to 60.02 is 0.02 degree of latitude, about 2.224 km.
        assertEquals(2.224, Float.parseFloat(stats.get("totalDistance")), 0.01);
        // Each saved ride adds one record to the "rides" dataset.
        assertEquals(1, cloud("rides").size());
        Intent summaryIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityCarRideSummary.class.getName(), summaryIntent.getComponent().getClassName());
        radar.pause().stop().destroy();
        ActivityCarRideSummary summary = Robolectric.buildActivity(ActivityCarRideSummary.class, summaryIntent).setup().get();
        TestSupport.idle(); // the map comes
        // A new user's units are miles.
        float miles = ServiceLocation.rideSummary.getTotalDistanceKM() * 0.621371f;
        // Ride time shows as minutes:seconds, and the only real wait was the 1050 ms sleep, so
        // "00:01".
        assertEquals("00:01", text(summary, R.id.tvCarRideTime));
        assertEquals("1", text(summary, R.id.tvCarRideRidar));
        assertEquals("(MILES)", text(summary, R.id.tvCarRideDistanceUnits));
        // The distance shows as six digits of its integer part: about 2.224 km is 1.38 miles, so
        // the last digit is 1.
        assertEquals("0 | 0 | 0 | 0 | 0 | 1", text(summary, R.id.tvCarRideDistance));
        // With a one-second ride the average speed is miles / (1 / 3600) hours.
        assertEquals(String.format("%.1f", miles * 3600f), text(summary, R.id.tvCarRideAvgSpeed));
        assertEquals("MPH", text(summary, R.id.tvCarRideAvgSpeedUnits));
        GoogleMap map = summary.map;
        // The route line is 60.0, 60.01 and 60.02; the 3 m step was dropped, so 60.01 is the
        // middle point.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(60.01, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
        // Markers mark only the start and the end of the route.
        assertEquals(2, map.getMarkers().size());
        assertEquals(60.0, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(60.02, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        // The camera centres on the route's bounds, whose middle latitude is 60.01; the zoom stays
        // at 14 or below so the 2.2 km route fits.
        assertEquals(60.01, map.getCameraPosition().target.latitude, 1e-6);
        assertTrue(map.getCameraPosition().zoom <= 14);
        summary.findViewById(R.id.bCarRideExit).performClick();
        Intent home = shadowOf(summary).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        // The exit button passes the trips summary to the main screen, which fills the profile
        // from it.
        assertNotNull(home.getBundleExtra("extraTripsSummary"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
        main.findViewById(R.id.rlBtnProfile).performClick();
        waitForText(main, R.id.tvMyProfileStatsCarRidar, "1");
        // The profile shows the total distance in miles with two decimals.
        assertEquals(String.format("%.2f", miles), text(main, R.id.tvMyProfileStatsCarTotalDist));
        assertEquals("MPH", text(main, R.id.tvMyProfileStatsDataUnitsAvgSpeed));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    // Rules under the jobs

    @Test
    public void detectionsAtTheRangeEdgeOrWithinValidityStayAndEachMessageReplacesTheLast() {
        startRide();
        fix(60.0, 24.0, 5f, 10f);
        // A rider at exactly the radar's default scale is kept, so the range limit is inclusive; a
        // 28 s old rider is still inside the 30 s validity.
        send("edge", 0, (double) ClassDrawRadarPoints.defaultScale, 0, "fresh", 0, 0.1, 28);
        assertEquals(new HashSet<>(Arrays.asList("edge", "fresh")), broadcast.keySet());
        send();
        // An empty message replaces the whole map rather than merging into it.
        assertTrue(broadcast.isEmpty());
    }

    @Test
    public void headingFollowsTheBearingOnlyWhileMoving() throws Exception {
        startRide();
        fix(60.0, 24.0, 5f, 10f);
        fix(60.0, 24.002, 5f, 10f); // east
        // Moving east from the first fix gives a bearing of 90.
        assertEquals(90.0, last().getDouble("heading"), 0.1);
        fix(60.0, 24.0, 5f, 10f); // west: a negative bearing, wrapped
        // Going back west gives a bearing of -90, stored as -90 + 360 = 270.
        assertEquals(270.0, last().getDouble("heading"), 0.1);
        fix(60.0, 24.0, 5f, 0f); // standing still
        // At speed 0 the heading is not updated and stays at 270.
        assertEquals(270.0, last().getDouble("heading"), 0.1);
        send("rider-1", 10, 0.1, 0);
        // The rider's bearing uses the kept heading: 360 - 270 + 10 = 100.
        assertEquals(360 - 270 + 10, broadcast.get("rider-1").getBearing(), 0.1);
    }

    @Test
    public void fixesNeedUnder20mAndSpeedFallsBackToDistanceOverTime() throws Exception {
        ActivityRadar activity = startRide();
        // A speed of -1 leaves the speed out, and 19.9 m is under the 20 m limit, so this fix is
        // accepted.
        fix(60.0, 24.0, 19.9f, -1);
        assertEquals("Location Accuracy: 19.9", text(activity, R.id.tvlocationAccuracy));
        fix(60.0005, 24.0, 20f, -1);
        // The 20 m fix fails the limit, so only the first was published.
        assertEquals(1, telemetry.size());
        TestSupport.sleep(1050);
        fix(60.001, 24.0, 5f, -1); // 111 m in a second or so
        RideSummary ride = ServiceLocation.rideSummary;
        // Without GPS speed, the speed is distance over ride time in km/h: about 0.111 km * 3600 /
        // 1 s, near 400.
        assertEquals(ride.getTotalDistanceKM() * 3600 / ride.getTotalRideTime(), last().getDouble("speed"), 0.1);
        fix(60.002, 24.0, 5f, -1); // within the same second
        // Ride time hasn't grown within the same second, and the speed comes out as 0.
        assertEquals(0.0, last().getDouble("speed"), 0);
    }

    @Test
    public void aRecreatedRadarShowsThePausedRide() {
        startRide().findViewById(R.id.bRadarBtnPause).performClick();
        TestSupport.idle();
        Intent intent = radar.get().getIntent();
        ActivityRadar old = radar.get();
        radar.pause().stop().destroy();
        // The destroyed screen has unregistered its receiver, so this accuracy update must not
        // reach its views.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("intentKey").putExtra("key", "9"));
        assertFalse(text(old, R.id.tvlocationAccuracy).endsWith("9")); // the destroyed screen hears nothing
        // A new radar screen built from the same intent asks the still-running service for the
        // ride state and shows it paused.
        ActivityRadar again = Robolectric.buildActivity(ActivityRadar.class, intent).setup().get();
        TestSupport.idle();
        assertEquals("RESUME DRIVE", text(again, R.id.bRadarBtnPause));
    }

    // An interrupted permission request (empty results) starts no ride service.
    @Test
    public void anInterruptedPermissionRequestStartsNoRide() {
        TestSupport.signUpConfirmed("Asked", TestSupport.newEmail(), "password1");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        radar = Robolectric.buildActivity(ActivityRadar.class, new Intent(app, ActivityRadar.class).putExtra("extraVehicle", 0)).setup();
        // Android passes empty arrays when a permission request is interrupted; the screen must
        // treat that as no answer and start nothing.
        radar.get().onRequestPermissionsResult(20, new String[0], new int[0]);
        assertNull(TestSupport.nextStartedService());
    }

    @Test
    public void radarDrawsAWedgePerRiderAndSoundsForNewOrCloseRiders() {
        // The radar view is built alone here; measuring and laying it out at 400 x 400 gives
        // draw() a non-empty bitmap.
        ClassDrawRadarPoints view = new ClassDrawRadarPoints(app);
        view.loadSounds();
        int size = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(size, size);
        view.layout(0, 0, 400, 400);
        HashMap<String, TargetReading> riders = new HashMap<>();
        riders.put("a", new TargetReading(90, 0.11, "a"));
        view.setTargets(riders);
        assertEquals(Collections.singletonList(Color.parseColor("#faf563")), draw(view));
        // A new rider at angle 90 plays the to-the-right sound.
        assertTrue(playing(R.raw.notification_rider_to_the_right));
        // One second is longer than the 400 ms sound, so the next setTargets starts from silence.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sounds play out
        riders.put("b", new TargetReading(200, 0.03, "b"));
        view.setTargets(riders);
        // Rider b at 0.03 km gets the closer colour, while a keeps the 0.11 km colour.
        assertEquals(new HashSet<>(Arrays.asList(Color.parseColor("#faf563"), Color.parseColor("#ffb710"))), new HashSet<>(draw(view)));
        assertFalse(playing(R.raw.notification_rider_to_the_right));
        // A new close rider plays the close-rider sound instead of a direction sound.
        assertTrue(playing(R.raw.notification_ridar_temp));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        riders.put("a", new TargetReading(90, 0.03, "a")); // a comes close
        view.setTargets(riders);
        assertEquals(2, draw(view).size());
        // A known rider that comes close also plays the close-rider sound.
        assertTrue(playing(R.raw.notification_ridar_temp));
        view.setTargets(null);
        // Null targets clear the radar.
        assertTrue(draw(view).isEmpty());

        // All new again, with a rider beyond twice the range (not drawn): each close rider gets
        // its own play of the sound, one after the other.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        riders.put("c", new TargetReading(10, 0.5, "c"));
        view.setTargets(riders);
        assertEquals(2, draw(view).size());
        // The first 400 ms play has ended by 600 ms, so the sound now playing is the second close
        // rider's own play.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(playing(R.raw.notification_ridar_temp));
    }

    @Test
    public void rideStatsKeepTheLargerDetectionTotalOrAddToIt() {
        TestSupport.signUpConfirmed("Stats", TestSupport.newEmail(), "password1");
        // No sync or trip listener is attached while the stats are saved.
        CloudSyncManager.getInstance().setSyncListener(null);
        CloudSyncManager.getInstance().setTripListener(null);
        VehicleSummary known = new VehicleSummary();
        known.setTotalDetections(3);
        // A loaded total of 3 plus this ride's 2 detections stores 5.
        CloudSyncManager.getInstance().saveRideStats(ride(2, 0, 0), known);
        assertEquals("5", cloud("carStats").get("globalTotalDetections"));
        // With the loaded total the sum is kept as it is, also after a ride with no riders; without
        // it the ride's count is added.
        CloudSyncManager.getInstance().saveRideStats(ride(1, 0, 0), CloudSyncManager.getInstance().getTrips().getCar());
        assertEquals("6", cloud("carStats").get("globalTotalDetections"));
        CloudSyncManager.getInstance().saveRideStats(ride(0, 0, 0), CloudSyncManager.getInstance().getTrips().getCar());
        assertEquals("6", cloud("carStats").get("globalTotalDetections"));
        CloudSyncManager.getInstance().saveRideStats(ride(1, 0, 0), new VehicleSummary());
        // A fresh VehicleSummary carries no loaded total, so the ride's 1 is added to the stored
        // 6.
        assertEquals("7", cloud("carStats").get("globalTotalDetections"));
        // totalDetections holds the last ride's own count.
        assertEquals("1", cloud("carStats").get("totalDetections"));
        // Each of the four saves wrote one ride record.
        assertEquals(4, cloud("rides").size());
    }

    private static RideSummary ride(int detections, long seconds, float km) {
        // A car ride with the given detections, duration in seconds and distance in km, for
        // feeding the stats and summary code directly.
        RideSummary ride = new RideSummary();
        ride.setVehicle("car");
        ride.setTotalDetections(detections);
        ride.setTotalRideTime(seconds);
        ride.setTotalDistanceKM(km);
        return ride;
    }

    @Test
    public void summaryInKilometresOfALongRideWithoutARoute() {
        TestSupport.signUpConfirmed("Summary", TestSupport.newEmail(), "password1");
        CloudSyncManager.getInstance().setRide(ride(3, 7260, 10f));
        // An empty location history means the summary has no route to draw.
        TelemetryClient.getInstance().setTelemetryHistory(new ArrayList<LocationUpdate>());
        Intent intent = new Intent(app, ActivityCarRideSummary.class)
                .putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle())
                .putExtra("extraSettings", new DisplaySettings(false).classToBundle());
        ActivityCarRideSummary summary = Robolectric.buildActivity(ActivityCarRideSummary.class, intent).setup().get();
        TestSupport.idle();
        // 7260 s is 121 minutes and 0 seconds; minutes are not split into hours.
        assertEquals("121:00", text(summary, R.id.tvCarRideTime));
        // 10 km has the integer part 000010 across six digits.
        assertEquals("0 | 0 | 0 | 0 | 1 | 0", text(summary, R.id.tvCarRideDistance));
        assertEquals("(KMS)", text(summary, R.id.tvCarRideDistanceUnits));
        // The average speed is 10 * 3600 / 7260, about 4.96 km/h, shown as "5.0".
        assertEquals(String.format("%.1f", 10 * 3600f / 7260), text(summary, R.id.tvCarRideAvgSpeed));
        assertEquals("KPH", text(summary, R.id.tvCarRideAvgSpeedUnits));
        // The map view's text shows when there is no route, and no markers are placed.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tvClyclistRideMap).getVisibility());
        assertTrue(summary.map.getMarkers().isEmpty());
    }
}
