/*
 * Runs a ride as a foreground service: it turns location fixes into ride totals and telemetry, and
 * turns incoming telemetry messages into detections for the UI. Fixes arrive through
 * onLocationUpdate, from LocationTracker or from a one-second test timer. Accepted fixes update
 * RideSummary, the recorders and the heading, then go to TelemetryClient as a search (car) or a
 * target (cycle). Telemetry messages come back through the listener set in onCreate: in car mode
 * they are filtered and sent as a local broadcast, and in cycle mode each new searcher is counted
 * and reported to the bound client. Clients bind and exchange Messages with integer codes handled
 * in handleIncomingMessage. onCreate must run before onStartCommand, which sets the vehicle type,
 * and stopRide ends the ride. Several fields are static, such as vehicleType, rideSummary and
 * uiMessenger, so the static notifyGpsState can reach them without an instance.
 */
package com.wellerex.ridar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.wellerex.ridar.Classes.ClassDrawRadarPoints;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.LocationCallback;
import com.wellerex.ridar.Classes.LocationTracker;
import com.wellerex.ridar.Classes.MessageListener;
import com.wellerex.ridar.Classes.ResultListener;
import com.wellerex.ridar.Classes.TelemetryClient;
import com.wellerex.ridar.Classes.VolleyClient;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.logging.AppLogger;
import com.wellerex.ridar.b.Detection;
import com.wellerex.ridar.b.LocationUpdate;
import com.wellerex.ridar.b.RideSummary;
import com.wellerex.ridar.b.SearcherInfo;
import com.wellerex.ridar.b.SessionRecorder;
import com.wellerex.ridar.b.TargetReading;
import com.wellerex.ridar.b.VehicleSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Realiza las peticiones de datos
 */
public class ServiceLocation  extends Service implements SensorEventListener, LocationCallback, ResultListener {
    /**
     * Values of the "extraVehicle" start extra; onStartCommand falls back to VEHICLE_CAR when the
     * extra is absent.
     */
    private static final int VEHICLE_CAR = 0;
    private static final int VEHICLE_CYCLE = 1;

    /**
     * Static and set only in onStartCommand, so before the first start command it holds 0 and
     * every mode check treats the service as a car.
     */
    static int vehicleType;
    /**
     * Replaced by a new RideSummary on each onCreate; it collects distance, time and detection
     * counts until stopRide ends it and hands it to CloudSyncManager.
     */
    static RideSummary rideSummary;
    /**
     * Filled from the optional "extraModelVehicleSummary" bundle and passed with the summary to
     * saveRideStats.
     */
    private VehicleSummary vehicleModel;

    public static String logTag = "MYAPP";

    /**
     * Bound to the main looper so test fixes produced on a Timer thread run onLocationUpdate on
     * the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static copy of the client messenger set by message 1001; the static notifyGpsState and the
     * cycle detection path send through it. Message 1002 clears only replyMessenger, so this keeps
     * the last client.
     */
    static Messenger uiMessenger;
    Messenger replyMessenger;
    /**
     * Previous accepted fix; null makes the next fix count as the first, with no distance or
     * speed. Message 1021 resets it when tracking resumes.
     */
    Location lastLocation;
    /**
     * Time of the previous accepted fix in epoch ms; onSensorChanged also uses it to tell whether
     * a fix is less than a second old.
     */
    private long lastFixTime;

    //Detection
    private static MediaPlayer directionSound;
    /**
     * Keyed by rider id and cleared at the start of every car-mode message, so each broadcast
     * carries only the readings from the latest message.
     */
    HashMap<String, TargetReading> activeDetections;
    /**
     * Used as a set of rider ids (values are null) so each searcher adds one detection per ride
     * however many messages it sends; stopRide clears it.
     */
    HashMap<String, TargetReading> notifiedSearchers;
    /**
     * The anonymous TypeToken subclass keeps the generic type List<Detection>, which Gson needs to
     * build a list of Detection objects instead of generic maps.
     */
    Type detectionListType = new TypeToken<List<Detection>>() {
    }.getType();
    com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

    /**
     * Set true by every detection broadcast and reset to false in onCreate.
     */
    public static boolean detectionsPending;
    /**
     * Guards start and stop of provider monitoring, so the receiver is registered and
     * TelemetryClient is disconnected once per transition.
     */
    private boolean providerMonitoring;

    //Location
    LocationTracker locationUpdater;
    private GoogleApiClient googleApiClient;
    /**
     * Stops startLocationUpdates from registering twice; stopLocationUpdates clears it.
     */
    private boolean locationUpdatesActive = false;

    /**
     * Registered for provider changes only on Android O and later, in startProviderMonitoring.
     */
    private ClassGpsLocationReceiver gpsReceiver = new ClassGpsLocationReceiver();
    public static boolean gpsActive;

    private int retryCount;
    private int stepCount;

    /**
     * A fresh id for each service instance, reported to the client in the reply to message 1001.
     */
    String rideUuid;
    /**
     * The telemetry thing name is the bare UUID, while this keeps it with an "ANDROID:" prefix for
     * the session recorder.
     */
    private static String sessionId;

    private VolleyClient serviceHelper;
    private SessionRecorder sessionRecorder;
    private boolean started = false;
    /**
     * Id of the foreground notification; the GPS and auto-stop ids below differ from it so each
     * notification can be cancelled on its own.
     */
    private static final int NOTIFICATION_ID = 1050;

    private static final int NOTIFICATION_ERROR_GPS_ID = 756;
    private static final int NOTIFICATION_AUTO_STOP_ID = 757;
    private static final String NOTIFICATION_CHANNEL_SERVICE = "NOTIFICATION_CHANNEL_SERVICE";
    private static final String NOTIFICATION_CHANNEL_GPS = "NOTIFICATION_CHANNEL_GPS";
    private static final String NOTIFICATION_CHANNEL_AUTO_STOP = "NOTIFICATION_CHANNEL_AUTO_STOP";

    SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    /**
     * Latest raw readings of each sensor; both must be present before a rotation matrix can be
     * computed.
     */
    private float[] accelerometerValues;
    private float[] magnetometerValues;

    /**
     * Heading added to each detection angle; a moving fix sets it to 360 minus the GPS bearing,
     * and stationary sensor readings set it from the compass.
     */
    float heading;
    /**
     * Compass azimuth in degrees, normalised to [0, 360).
     */
    private float compassHeading;
    /**
     * Last GPS bearing in [0, 360), updated only by fixes judged to be moving and, on the first
     * fix, by the compass.
     */
    private float bearing;

    private LocationUpdate locationRecorder;
    /**
     * Overwritten to true in onCreate, so fixes record the GPS bearing rather than the compass
     * heading.
     */
    private boolean useLocationBearing = false;

    /*
     * Automatically stops the ride if no movement is detected for a period
     * of time
     */
    private Timer autoStopTimer;
    private TimerTask autoStopTask;
    private boolean autoStopArmed = false;
    /**
     * 600000 ms, that is ten minutes without a moving fix before the ride is stopped.
     */
    private static final long STATIONARY_TIMEOUT = 600000L;

    /**
     * Compares two fixed string literals, so its value is set at class load. When true, fixes come
     * from a one-second timer and are overwritten with route points instead of coming from
     * LocationTracker.
     */
    private static final boolean USE_DEBUG_FIXES = "release".equals("static_loc");
    private Timer testLocationTimer;
    private TimerTask testLocationTask;

    /**
     * Fourteen fixed coordinates in a small loop.
     */
    public static final LatLng[] helsinkiRoute = new LatLng[]{
            new LatLng(60.155152, 24.950677),
            new LatLng(60.155177, 24.950559),
            new LatLng(60.155211, 24.950488),
            new LatLng(60.155234, 24.950467),
            new LatLng(60.155273, 24.950478),
            new LatLng(60.155325, 24.950542),
            new LatLng(60.155337, 24.950649),
            new LatLng(60.155336, 24.950741),
            new LatLng(60.155308, 24.950811),
            new LatLng(60.155283, 24.950849),
            new LatLng(60.155242, 24.950860),
            new LatLng(60.155209, 24.950849),
            new LatLng(60.155176, 24.950795),
            new LatLng(60.155167, 24.950768)
    };

    /**
     * Twenty-two points on one latitude with longitude falling step by step. onLocationUpdate
     * takes one per fix and stays on the last one once the end is reached.
     */
    public static final LatLng[] sofiaRoute = new LatLng[]{
            new LatLng(42.697605,23.329648),
            new LatLng(42.697605,23.329348),
            new LatLng(42.697605,23.329048),
            new LatLng(42.697605,23.328748),
            new LatLng(42.697605,23.328448),
            new LatLng(42.697605,23.328148),
            new LatLng(42.697605,23.327848),
            new LatLng(42.697605,23.327548),
            new LatLng(42.697605,23.327248),
            new LatLng(42.697605,23.326948),
            new LatLng(42.697605,23.326648),
            new LatLng(42.697605,23.326348),
            new LatLng(42.697605,23.326048),
            new LatLng(42.697605,23.325748),
            new LatLng(42.697605,23.325448),
            new LatLng(42.697605,23.325348),
            new LatLng(42.697605,23.325148),
            new LatLng(42.697605,23.324848),
            new LatLng(42.697605,23.324548),
            new LatLng(42.697605,23.324248),
            new LatLng(42.697605,23.323948),
            new LatLng(42.697605,23.323648)
    };

    /**
     * Next index into sofiaRoute; it stops at length - 1, 21 here.
     */
    private int routeIndex = 0;
    /**
     * Set true by the first fix faster than 2 km/h; it decides which branch onSensorChanged takes.
     */
    private boolean moving = false;
    /**
     * Difference between compass and GPS bearing, measured while moving and added to the compass
     * heading while not moving.
     */
    private float headingOffset = 0;

    public static final LatLng startPoint = new LatLng(60.20524000074506,24.950661);
    public static double lastLatitude;
    public static double lastLongitude;
    /**
     * When true, every fix is overwritten with route points, as in static-location mode.
     */
    public static boolean simulateLocation = false;

    /**
     * The service is created by the system; setup happens in onCreate.
     */
    public ServiceLocation() {
        Log.d(logTag, "SERVICE CONSTRUCTED");
    }

    /**
     * wakeHandler runs wakeupTask every WAKEUP_INTERVAL, and each run sends wakeupIntent as a
     * broadcast.
     */
    Handler wakeHandler;
    PendingIntent wakeupIntent;

    /**
     * Method called when the activity starts this service
     */
    @Override
    public void onCreate() {
        // Resets all per-ride state, starts the Google API connection and location source, and
        // installs the telemetry listener; onStartCommand relies on all of these being ready.
        super.onCreate();

        wakeHandler = new Handler();
        // Broadcast PendingIntent for the given action with request code 0 and no flags, sent by
        // wakeupTask.
        wakeupIntent = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent(
                "com.android.internal.location.ALARM_WAKEUP"), 0);

        rideRunning = false;
        handler = new Handler();
        detectionsPending = false;
        retryCount = 0;
        stepCount = 0;
        heading = 0f;
        compassHeading = 0f;
        bearing = 0f;
        headingOffset = 0f;
        providerMonitoring = false;
        useLocationBearing = true;
        activeDetections = new HashMap<>();
        notifiedSearchers = new HashMap<>();
        // The ride id and the session id come from two separate random UUIDs.
        rideUuid = UUID.randomUUID().toString();
        String sessionUuid = UUID.randomUUID().toString();
        TelemetryClient.getInstance().setThingName(sessionUuid);
        sessionId = "ANDROID:"+sessionUuid;
        // The connection is asynchronous; onConnected calls startLocationUpdates, so a start
        // requested before the client connects takes effect once it does.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        startLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {}
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {}
                })
                .build();
        googleApiClient.connect();

        //Make this activity the location listener if the location is not static
        if (!USE_DEBUG_FIXES) {
            locationUpdater = new LocationTracker(this, googleApiClient);
            LocationTracker.setUpdateListener(this);
        } else {
            testLocationTimer = new Timer();
            scheduleTestLocation();
        }
        // The summary and recorders start empty, and lastLocation is null, so the first accepted
        // fix only seeds the previous position.
        locationRecorder = new LocationUpdate();
        sessionRecorder = new SessionRecorder();
        sessionRecorder.setId(sessionId);
        rideSummary = new RideSummary();
        lastLocation = null;
        lastFixTime = 0L;

        serviceHelper = new VolleyClient(this);

        // Obtain sensor data
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Static, created for every new instance and released in onDestroy.
        directionSound = MediaPlayer.create(this, R.raw.changed_direction);
        directionSound.setLooping(false);

        // Handles each telemetry message by vehicle type: a car reads a list of Detection objects,
        // and a cycle reads a single SearcherInfo.
        TelemetryClient.getInstance().setMessageListener(new MessageListener() {
            @Override
            public void onMessage(String message) {
                // Each message replaces the whole detection set, so riders missing from it
                // disappear from the next broadcast.
                if (vehicleType == VEHICLE_CAR) {
                    activeDetections.clear();
                    if(message != null) {
                        AppLogger.debug(message);
                        ArrayList<Detection> detections = gson.fromJson(message, detectionListType);
                        for (Detection detection : detections) {
                            //Check if distance is more that the needed to see in the map if it is not then send notification
                            if(detection.getDistance() > ClassDrawRadarPoints.defaultScale) {
                                AppLogger.debug("Detection rejected distance");
                                continue;
                            }
                            long now = System.currentTimeMillis();
                            long difference = now - detection.getNotificationTime();
                            AppLogger.debug("now : "+now+"\nfrom my time : "+(difference)+"\nnotification : "+gson.toJson(detection));
                            // A detection older than its own validity window is dropped.
                            // getValidity() is in seconds, so a value of 30 rejects messages older
                            // than 30000 ms.
                            if(difference > (detection.getValidity()  * 1000L)) {
                                AppLogger.debug("Detection rejected time");
                                continue;
                            }
                            String searcherId = detection.getRiderId();
                            if (!notifiedSearchers.containsKey(searcherId)) {
                                // Counts a rider only on its first accepted detection.
                                rideSummary.updateDetections();
                                notifiedSearchers.put(searcherId, null);
                            }

                            //Save detection message
                            AppLogger.saveDetection(AppLogger.detectionPrefix + message);
                            double angle = detection.getAngle();
                            double distance = detection.getDistance();
                            // Relative angle turned into an absolute one using the current
                            // heading, for example heading 90 plus angle 45 gives 135. The sum is
                            // not wrapped, so it can exceed 360.
                            double absoluteAngle = heading + angle;
                            activeDetections.put(searcherId, new TargetReading(absoluteAngle, distance, searcherId));
                        }
                    }
                    // Sent even when the message is null or every detection was rejected, in which
                    // case the map is empty.
                    broadcastDetections(activeDetections);
                } else if (vehicleType == VEHICLE_CYCLE) {
                    // A searcher id seen before is not shown again. Each new id is added to
                    // searcherIds, counted, and reported as message 1060 with the new total.
                    if(message !=null){
                        try {
                            SearcherInfo searcherInfo = new com.google.gson.GsonBuilder().create().fromJson(message, SearcherInfo.class);
                            boolean showOnUI = true;
                            if(searcherIds.size() > 0) {
                                for(String searcherId : searcherIds) {
                                    if(searcherId.equals(searcherInfo.getSearcherId())) {
                                        showOnUI = false;
                                    }
                                }
                            }

                            if(showOnUI) {
                                searcherIds.add(searcherInfo.getSearcherId());
                                rideSummary.updateDetections();
                                if(uiMessenger!=null){
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("pushmsgMoto", rideSummary.getTotalDetections());
                                    Message msg = Message.obtain(null, 1060);
                                    msg.setData(bundle);
                                    try {
                                        uiMessenger.send(msg);
                                    } catch (RemoteException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e){
                            Log.d("MYAPP",e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Searcher ids already reported in cycle mode; it grows by one for each distinct id.
     */
    ArrayList<String> searcherIds = new ArrayList<String>();

    /**
     * ResultListener callbacks with empty bodies.
     */
    @Override
    public void onResult(JSONObject response) {}

    @Override
    public void onError() {}

    /**
     * Sends the map as a serializable extra through LocalBroadcastManager, so only receivers
     * inside this app get it. The action string includes its leading space, so a receiver's filter
     * must match it exactly. A null map is sent for the first fix.
     */
    private void broadcastDetections(HashMap<String, TargetReading> detectionList) {
        detectionsPending = true;
        Intent intent = new Intent(" com.wellerex.ridar.ServiceLocation");
        intent.putExtra("pushmsg", detectionList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Method used to start the activity
     * @param intent
     * @param flags
     * @param startId
     * @return always returns START_REDELIVER_INTENT
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag,"onStartCommand");
        // getExtras() is called without a null check, so the start intent must carry extras.
        // START_REDELIVER_INTENT redelivers the same intent after a restart.
        vehicleType = intent.getExtras().getInt("extraVehicle", VEHICLE_CAR);
        Log.d(logTag, rideSummary.toString());

        // The summary's vehicle label is set before isCycle() is read for the notification icon.
        rideSummary.setVehicle(vehicleType == VEHICLE_CYCLE ? "cycle" : "car");
        vehicleModel = new VehicleSummary();
        if(intent.getExtras().getBundle("extraModelVehicleSummary")!=null)
            vehicleModel.bundleToClass(intent.getExtras().getBundle("extraModelVehicleSummary"));

        int smallIcon = rideSummary.isCycle() ? R.drawable.icon_rides_moto : R.drawable.icon_rides_car;
        createChannel(this, NOTIFICATION_CHANNEL_SERVICE, getString(R.string.notification_channel_service));

        Intent notificationIntent = new Intent(getApplicationContext(), ActivitySplash.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_SERVICE)
                .setSmallIcon(smallIcon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Ridar On Going");
        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Promotes the service to the foreground with the ongoing notification, which opens
        // ActivitySplash.
        startForeground(NOTIFICATION_ID, builder.build());

        // Does nothing until the API client connects or if updates are already running.
        startLocationUpdates();
        // Cycle mode also starts the heartbeat broadcasts and holds a partial wake lock so the CPU
        // keeps running with the screen off; serviceStartTime is reported to clients on message
        // 1001.
        if(vehicleType == VEHICLE_CYCLE) {
            handler.postDelayed(idleTask, 1000L);
            // A later start command replaces the heartbeat chain instead of adding another.
            wakeHandler.removeCallbacks(wakeupTask);
            wakeHandler.post(wakeupTask);
            if (wakeLock == null) {
                PowerManager powerManager =
                        (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (powerManager != null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "com.wellerex.ridar:LOCK");
                    // Not reference counted: a repeated acquire is undone by the one release.
                    wakeLock.setReferenceCounted(false);
                }
            }
            if (wakeLock != null) {
                // Acquired without a timeout; releaseWakeLock in stopRide or onDestroy frees it.
                wakeLock.acquire();
            }
            serviceStartTime = System.currentTimeMillis();
        }
        registerSensors();
        return START_REDELIVER_INTENT;
    }

    /**
     * Toggled by message 1021: it is true after a 1021 that paused sensors, GPS and monitoring,
     * and the next 1021 resumes them and sets it false.
     */
    boolean rideRunning;
    //Handler para ejecutar tareas despues de un tiempo
    Handler handler;
    /**
     * Its run body is empty, so posting or removing it has no effect beyond the handler queue.
     */
    Runnable idleTask = new Runnable() {
        Bundle extras = new Bundle();

        @Override
        public void run() {
        }
    };

    /**
     * SENSOR_DELAY_UI sets the rate of accelerometer and magnetometer events for onSensorChanged.
     */
    final void registerSensors() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Epoch ms at which a cycle ride's start command ran; 0 in car mode.
     */
    long serviceStartTime;

    /**
     * Method used to destroy the activity
     */
    @Override
    public void onDestroy() {
        // Tears down everything onCreate and onStartCommand started: wake lock, heartbeat, sound,
        // idle task, location updates, pending requests, monitoring, sensors and the auto-stop
        // timer.
        Log.d(logTag, "Service DESTROYED");
        releaseWakeLock();
        wakeHandler.removeCallbacks(wakeupTask);
        if(directionSound!=null){
            directionSound.stop();
            directionSound.release();
        }
        // The handler is removed and nulled only in cycle mode.
        if(vehicleType == VEHICLE_CYCLE){
            if (handler != null) {
                handler.removeCallbacks(idleTask);
                handler = null;
            }
        }
        if (locationUpdater != null) {
            stopLocationUpdates();
            locationUpdater = null;
        }

        if(serviceHelper != null){
            serviceHelper.cancelAll();
        }
        stopProviderMonitoring();
        sensorManager.unregisterListener(this);
        cancelAutoStop();
        super.onDestroy();
    }

    /**
     * Method called when running in binded mode
     * @param intent
     * @return the service component
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "BINDED");
        // Bound clients talk to the service by sending Messages to serviceMessenger's handler.
        return serviceMessenger.getBinder();
    }

    private Messenger serviceMessenger = new Messenger(new ServiceLocationHandler(this));

    /**
     * Handles the messages sent to this service by its clients
     */
    void handleIncomingMessage(Message msg) {
        // Each case handles one integer message code; codes not listed are ignored.
        Log.d("====> msg.what", "" + msg.what);
        switch (msg.what) {
            // Registers the client's reply messenger and replies with the ride state. In cycle
            // mode the reply also includes totals and the start time. Provider monitoring starts
            // then, unless stopRide has already ended the ride.
            case 1001: {
                replyMessenger = (Messenger) msg.getData().getParcelable("MESSENGER");
                uiMessenger = replyMessenger;
                Bundle bundle = new Bundle();
                if (vehicleType == VEHICLE_CYCLE) {
                    bundle.putInt("rideTimeSecs", 0);
                    bundle.putInt("rideTimeMins", 0);
                    bundle.putLong("rideTotalTime", rideSummary.getTotalRideTime());
                    bundle.putInt("rideDetections", rideSummary.getTotalDetections());
                    bundle.putFloat("rideDistance", rideSummary.getTotalDistanceKM());
                    bundle.putLong("serviceStartedAt", serviceStartTime);
                }
                bundle.putString("strRideUUID", rideUuid);
                bundle.putBoolean("booleanVal", rideRunning);
                sendBundle(bundle, 1022);
                if (rideSummary.getEndTime() == 0) startProviderMonitoring();
                break;
            }
            // Only replyMessenger is cleared, so uiMessenger still points at the last registered
            // client.
            case 1002:
                replyMessenger = null;
                break;
            // Ends the ride; the auto-stop timer is cancelled first so it cannot call stopRide a
            // second time.
            case 1020:
                cancelAutoStop();
                stopRide();
                break;
            // Toggles pause. Resuming re-registers sensors, re-adds the GPS listener, restarts
            // monitoring and clears lastLocation, so the time spent paused adds no distance or
            // time. Pausing undoes each of these.
            case 1021:
                cancelAutoStop();
                if (rideRunning) {
                    registerSensors();
                    rideRunning = false;
                    if (vehicleType == VEHICLE_CYCLE) {
                        handler.postDelayed(idleTask, 1000L);
                    }
                    lastLocation = null;
                    sendBoolean(false, 1021);
                    locationUpdater.addGpsListener();
                    startProviderMonitoring();
                } else {
                    sensorManager.unregisterListener(this);
                    rideRunning = true;
                    if (vehicleType == VEHICLE_CYCLE) {
                        handler.removeCallbacks(idleTask);
                    }
                    sendBoolean(true, 1021);
                    locationUpdater.removeGpsListener();
                    stopProviderMonitoring();
                }
                break;
            // arg1 equal to 1 starts location updates; any other value stops them.
            case 1090:
                if (msg.arg1 == 1) {
                    startLocationUpdates();
                } else {
                    stopLocationUpdates();
                }
                break;
            // Replies true only in car mode.
            case 1100:
                sendBoolean(vehicleType == VEHICLE_CAR, 1100);
                break;
            // A blank Location has latitude, longitude and accuracy 0, so it passes the accuracy
            // filter. Unless static or simulated mode overwrites it, it is processed as a fix at
            // 0,0.
            case 10210:
                onLocationUpdate(new Location(""));
                break;
            default:
                break;
        }
    }

    /**
     * Method called to stop the ride tracking process
     */
    final void stopRide() {
        // Cancels the test-fix chain, clears the GPS notification, stops sensors, location and
        // monitoring, then finalises and syncs the summary before leaving the foreground.
        if(testLocationTimer != null) {
            if(testLocationTask != null) {
                testLocationTask.cancel();
            }
            testLocationTimer.cancel();
            testLocationTimer.purge();
            testLocationTimer = null;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ERROR_GPS_ID);
        sensorManager.unregisterListener(this);

        stopLocationUpdates();
        stopProviderMonitoring();

        rideSummary.endSummary();
        // Clearing the counted riders lets each one be counted again in a later ride of this
        // instance.
        notifiedSearchers.clear();

        // The ended summary and vehicle model go to CloudSyncManager for storage.
        CloudSyncManager.getInstance().setRide(rideSummary);
        CloudSyncManager.getInstance().saveRideStats(rideSummary,vehicleModel);

        stopForeground(true);
        releaseWakeLock();
        // The ride is over: the service ends once its client unbinds.
        stopSelf();
        // Sent with no data; setData(null) leaves the message bundle empty.
        sendBundle(null, 1020);
    }

    /**
     * Sends nothing while no client is registered; a RemoteException, such as from a client that
     * has died, is only logged.
     */
    private void sendBundle(Bundle bundle, int what) {
        if(replyMessenger!=null) {
            Message msg = Message.obtain(null, what);
            msg.setData(bundle);
            try {
                replyMessenger.send(msg);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as sendBundle, but with a single "booleanVal" entry.
     */
    private void sendBoolean(boolean value, int what) {
        if(replyMessenger!=null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("booleanVal", value);
            Message msg = Message.obtain(null, what);
            msg.setData(bundle);
            try {
                replyMessenger.send(msg);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Static, so it uses the ApplicationActivity instance as its Context. Enabled clears the GPS
     * notification, and disabled posts one whose intent targets nothing. Either way the state goes
     * to the last UI messenger as message 1070.
     */
    public static void notifyGpsState(boolean isEnabled) {
        NotificationManager notificationManager;
        if (isEnabled) {
            //Remove notification
            notificationManager = (NotificationManager) ApplicationActivity.getInstance().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ERROR_GPS_ID);
            //Escucha cuando el GPS ha sido activado
            Log.d("MYAPP", "GPS ENABLED");
        }
        else {
            createChannel(ApplicationActivity.getInstance(), NOTIFICATION_CHANNEL_GPS,
                    ApplicationActivity.getInstance().getString(R.string.notification_channel_gps));
            Intent notificationIntent = new Intent();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationActivity.getInstance(), NOTIFICATION_CHANNEL_GPS)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("GPS Disabled")
                    .setContentText("GPS not available, please enable to use ridar.");
            builder.setContentIntent(PendingIntent.getActivity(ApplicationActivity.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager = (NotificationManager) ApplicationActivity.getInstance().getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ERROR_GPS_ID, builder.build());

            Log.d("MYAPP", "GPS DISABELD");
        }
        if(uiMessenger!=null) {
            Bundle gpsBundle = new Bundle();
            gpsBundle.putBoolean("gpsBCReceived", isEnabled);
            Message gpsMessage = Message.obtain(null, 1070);
            gpsMessage.setData(gpsBundle);
            try {
                uiMessenger.send(gpsMessage);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts only once and only with a tracker present. It also waits for a connected client and
     * is skipped in static-location cycle mode, where the timer supplies fixes.
     */
    final void startLocationUpdates() {
        if (locationUpdatesActive || locationUpdater == null) {
            return;
        }
        // googleApiClient.isConnected() gates on connection. A call made before it connects is
        // retried by the connection callback in onCreate.
        if (googleApiClient.isConnected() && !(
                isStaticLocation() && vehicleType == VEHICLE_CYCLE)) {
            Log.d(logTag, "LocUpdates Started");
            locationUpdatesActive = true;
            LocationTracker.setUpdateListener(this);
            locationUpdater.startLocationUpdates();
            locationUpdater.addGpsListener();
        }
    }

    /**
     * The flag is cleared even without a tracker, so a later start is not blocked by it.
     */
    final void stopLocationUpdates() {
        if (locationUpdater != null) {
            Log.d(logTag, "LocUpdates Stopped");
            locationUpdater.removeGpsListener();
            locationUpdater.stopLocationUpdates();
        }
        locationUpdatesActive = false;
    }

    /**
     * Method used to start gps providers monitoring
     */
    final void startProviderMonitoring() {
        // Detections are cleared on every call, even when monitoring is already on.
        activeDetections.clear();
        if (!providerMonitoring) {
            providerMonitoring = true;
            // Tells the telemetry client the vehicle mode before provider changes are watched.
            // Below Android O no receiver is registered.
            TelemetryClient.getInstance().setMode(vehicleType);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(gpsReceiver, new IntentFilter(
                        LocationManager.PROVIDERS_CHANGED_ACTION));
            }
        }
    }

    /**
     * Method used ot stop gps providers monitoring
     */
    final void stopProviderMonitoring() {
        if (providerMonitoring) {
            providerMonitoring = false;
            // Disconnecting telemetry also stops the detection messages handled in onCreate.
            TelemetryClient.getInstance().disconnect();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                unregisterReceiver(gpsReceiver);
            }
        }
    }

    /**
     * Creates the channel only when it does not exist yet, so later calls keep the first name and
     * importance. Below Android O it does nothing.
     */
    static void createChannel(Context context, String channelId, String channelDescription) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(notificationManager != null) {
                NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                if(channel == null) {
                    channel = new NotificationChannel(channelId,
                            channelDescription,
                            NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Keeps the latest copy of each sensor's values; a reading is computed once both sensors
        // have reported.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerometerValues = event.values.clone();
        }
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetometerValues = event.values.clone();
        }

        float[] outR = new float[9];
        float[] I = new float[9];

        if (accelerometerValues != null && magnetometerValues != null) {
            boolean status = SensorManager.getRotationMatrix(outR, I, accelerometerValues, magnetometerValues);
            if (status) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(outR, orientation);
                // getOrientation gives azimuth in radians in [-π, π]; for example -90 degrees
                // becomes (-90 + 360) % 360 = 270.
                compassHeading = (float) ((Math.toDegrees(orientation[0]) + 360.0) % 360.0);

                // While moving, a fix less than a second old calibrates the offset, for example
                // compass 100 and bearing 80 give 20. While not moving, heading = 360 - compass +
                // offset, so compass 100 gives 280.
                if (moving) {
                    if(System.currentTimeMillis() - lastFixTime <= 1000L) {
                        headingOffset = compassHeading - bearing;
                    }
                } else {
                    heading = 360.0f - compassHeading + headingOffset;
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onLocationUpdate(Location location) {
        // In static or simulated mode the incoming fix's position is replaced by the next route
        // point and its accuracy by 9 m, which passes the filter below.
        if(isStaticLocation() || simulateLocation) {
            double latitude = sofiaRoute[routeIndex].latitude;
            double longitude = sofiaRoute[routeIndex].longitude;
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(9f);
            if(routeIndex < sofiaRoute.length - 1) {
                routeIndex++;
            }
        }
        NotificationManager notificationManager = (NotificationManager) ApplicationActivity.getInstance().getSystemService(NOTIFICATION_SERVICE);
        // Any fix, accurate or not, removes a shown auto-stop notice.
        notificationManager.cancel(NOTIFICATION_AUTO_STOP_ID);
        Log.d("MYAPP", location.getAccuracy() + " Location: " + location.toString());
        // Only fixes with accuracy under 20 m are used; the rest change nothing except the
        // notification above.
        if (location.getAccuracy() < 20.0f) {
            Intent intent = new Intent("intentKey");
            intent.putExtra("key", String.valueOf(location.getAccuracy()));
            android.support.v4.content.LocalBroadcastManager.getInstance(ApplicationActivity.getInstance()).sendBroadcast(intent);
            AppLogger.logLocation(location.toString());
            float speed = 0f;
            float currentHeading;
            long now = System.currentTimeMillis();
            if (lastLocation != null) {
                // distanceTo returns metres, stored in km; the time delta is in whole seconds by
                // integer division, so 1999 ms counts as 1 s.
                float distance = lastLocation.distanceTo(location) / 1000f;
                long timeSinceLast = (now - lastFixTime) / 1000L;
                rideSummary.updateDistance(distance);
                rideSummary.updateTime(timeSinceLast);
                if (location.hasSpeed()) {
                    speed = location.getSpeed() * 3.6f;
                } else {
                    // Without a reported speed, km and seconds give km/h: 0.01 km in 2 s gives
                    // 0.01 * 3600 / 2 = 18 km/h. A zero-second interval gives 0.
                    speed = timeSinceLast == 0L ? 0f : distance * 3600.0f / timeSinceLast;
                }
                // Above 2 km/h the fix counts as moving: any auto-stop countdown is cancelled and
                // the heading follows the GPS bearing. bearingTo returns (-180, 180], so -45
                // becomes 315 and the heading becomes 360 - 315 = 45.
                if (speed > 2.0) {
                    AppLogger.debug("moving");
                    autoStopArmed = false;
                    cancelAutoStop();
                    moving = true;
                    float bearing = lastLocation.bearingTo(location);
                    if (bearing < 0.0f) {
                        bearing += 360.0f;
                    }
                    heading = 360.0f - bearing;
                    this.bearing = bearing;
                } else {
                    AppLogger.debug("not moving");
                    // Only one stationary timer is started per idle period. autoStopArmed stays
                    // true until a moving fix, a pause or resume, or the end of the ride clears
                    // it, so later stationary fixes do not restart the countdown.
                    if(!autoStopArmed) {
                        AppLogger.debug("start auto timer");
                        autoStopArmed = true;
                        autoStopTimer = new Timer();
                        autoStopTask = new TimerTask() {
                            @Override
                            public void run() {
                                createChannel(ApplicationActivity.getInstance(), NOTIFICATION_CHANNEL_AUTO_STOP,
                                        ApplicationActivity.getInstance().getString(R.string.notification_channel_auto_stop));
                                String msg = ApplicationActivity.getInstance().getString(R.string.notification_msg_auto_stop);
                                Intent notificationIntent = new Intent();
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationActivity.getInstance(), NOTIFICATION_CHANNEL_AUTO_STOP)
                                        .setSmallIcon(R.mipmap.ic_launcher)
                                        .setContentTitle(msg)
                                        .setContentText(msg);
                                builder.setContentIntent(PendingIntent.getActivity(ApplicationActivity.getInstance(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                                NotificationManager notificationManager = (NotificationManager) ApplicationActivity.getInstance().getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.notify(NOTIFICATION_AUTO_STOP_ID, builder.build());
                                // Runs on the Timer thread ten minutes after arming, unless a
                                // moving fix or cancelAutoStop cancels it first.
                                stopRide();
                            }
                        };
                        autoStopTimer.schedule(autoStopTask, STATIONARY_TIMEOUT);
                    }
                }
                // The bearing field changes only on moving fixes, so stationary fixes repeat the
                // last moving bearing.
                currentHeading = useLocationBearing ? bearing : compassHeading;
                AppLogger.logReading("accuracy: "+location.getAccuracy()+", heading: "+
                        currentHeading+", latitude" + location.getLatitude()+", longitude "+
                        location.getLongitude()+", speed "+speed+", timestamp "+now);
            } else {
                // First fix: the compass seeds the bearing, a null detection broadcast is sent,
                // and speed is 0.
                currentHeading = compassHeading;
                bearing = currentHeading;
                broadcastDetections(null);
                speed = 0f;
            }

            // A new record per fix: the telemetry history keeps every one it is handed.
            locationRecorder = new LocationUpdate();
            // Records the compass heading only for a car with useLocationBearing false; otherwise
            // it records the bearing.
            locationRecorder.updateAll(location.getAccuracy(),
                    vehicleType == VEHICLE_CAR && !useLocationBearing ?
                            currentHeading : bearing, location.getLatitude(),
                    location.getLongitude(), speed, now);

            // The session recorder keeps one updated record and always receives currentHeading.
            sessionRecorder.updateAll(location.getAccuracy(), currentHeading, location.getLatitude(),
                    location.getLongitude(), speed, now);

            // Saved after the records so the next fix measures distance and time from this one.
            lastLocation = location;
            lastFixTime = now;

            // A car publishes its fix as a search and a cycle as a target; the recorder is new
            // each time, as noted above.
            if(vehicleType == VEHICLE_CAR) {
                TelemetryClient.getInstance().sendSearch(locationRecorder);
            } else {
                TelemetryClient.getInstance().sendTarget(locationRecorder);
            }

            // Cycle clients receive running totals and the fix as message 1025 after every
            // accepted fix.
            if(vehicleType == VEHICLE_CYCLE) {
                Bundle bundle = new Bundle();
                bundle.putLong("rideTotalTime", rideSummary.getTotalRideTime());
                bundle.putInt("rideDetections", rideSummary.getTotalDetections());
                bundle.putFloat("rideDistance", rideSummary.getTotalDistanceKM());
                bundle.putParcelable("location",location);
                sendBundle(bundle, 1025);
            }
        }
    }

    private static boolean isStaticLocation(){
        return USE_DEBUG_FIXES;
    }

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Releases only a lock that is held; since the lock is not reference counted, one release
     * frees it after any number of acquires. A failure is logged.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("releaseLock", "wakeLock crash");
            }
        }
    }
    /**
     * Ten seconds between heartbeat broadcasts.
     */
    private static final long WAKEUP_INTERVAL = 10000L;

    private final Runnable wakeupTask = new Runnable() {
        @Override
        public void run() {
            // Below Android M it returns before the try, so the finally block never reschedules it
            // and the chain ends after one run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            try {
                try {
                    wakeupIntent.send();
                    Log.e("MYAPP", "wakeupIntent.send");
                } catch (SecurityException | PendingIntent.CanceledException e) {
                    Log.e("MYAPP", "Heartbeat location manager keep-alive failed", e);
                }
            } finally {
                // Rescheduled whether or not the send succeeded; onDestroy and the next cycle
                // start command remove it.
                if (wakeHandler != null) {
                    wakeHandler.postDelayed(this, WAKEUP_INTERVAL);
                }
            }
        }
    };

    final void cancelAutoStop() {

        // autoStopTask is assigned together with autoStopTimer, so it is non-null whenever the
        // timer is.
        // Disarmed as well, so the next stationary fix starts a new countdown.
        autoStopArmed = false;
        // Cancels the task and the timer so the timer thread ends, and nulls the timer so the next
        // arming creates a new one.
        if(autoStopTimer != null) {
            autoStopTask.cancel();
            autoStopTimer.cancel();
            autoStopTimer.purge();
            autoStopTimer = null;
        }
    }

    /**
     * A one-shot task that posts a fix to the main thread and schedules the next one, giving a fix
     * every second. testLocationTimer must be non-null when it is called, and stopRide cancels the
     * timer to end the chain.
     */
    final void scheduleTestLocation() {
        testLocationTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationUpdate(new Location("Test"));
                    }
                });
                scheduleTestLocation();
            }
        };
        testLocationTimer.schedule(testLocationTask, 1000L);
    }

}
