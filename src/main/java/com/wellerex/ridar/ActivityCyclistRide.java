/*
 * Runs a cyclist's ride screen. onCreate gives the telemetry client a new history and its
 * listeners, sets a sync listener, reads the vehicle id, unit and vehicle summary from the intent
 * extras, and, if both permissions are held, starts a LocationServiceClient with a
 * CyclistRideHandler. onResume binds that client and onStop unbinds it; if permission is granted
 * later, onRequestPermissionsResult does the start, bind and GPS check itself. Service messages
 * reach handleServiceMessage, which updates the figures, the pause label and the GPS notice, and
 * keeps the ride UUID. addRideExtras fills nextActivityIntent for both the sync listener and
 * getLaunchIntent.
 */
package com.wellerex.ridar;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellerex.ridar.Classes.AppHelper;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.CompleteCallback;
import com.wellerex.ridar.Classes.LocationServiceClient;
import com.wellerex.ridar.Classes.MessageListener;
import com.wellerex.ridar.Classes.TelemetryClient;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.LocationUpdate;
import com.wellerex.ridar.b.VehicleSummary;
import com.wellerex.ridar.logging.AppLogger;
import com.wellerex.ridar.storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Ride screen of the cyclist: the location service publishes the rider as a target, and the
 * screen shows the ride time, the distance and how many riders have seen this one.
 */
public class ActivityCyclistRide extends IotConnectionActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    TextView rideTimeText;
    TextView distanceText;
    TextView distanceUnitText;
    TextView detectionsText;
    TextView tvCyclistRideGPS;
    /**
     * Hidden in onCreate, but the raw telemetry listener still writes every arrived message into
     * it.
     */
    TextView iotMessageText;
    Button bPause;
    private ProgressBar spinner;
    /**
     * Parsed from the extraTripsSummaryVehicle bundle, or a new empty summary when that extra is
     * absent, so it is not null once onCreate gets past the login check. It goes to
     * startLocationService and into the summary extras.
     */
    private VehicleSummary tripSummaryVehicle;
    /**
     * Set only by endRide; once true, further end and pause taps do nothing.
     */
    private boolean rideEnded;
    /**
     * True only when fine location and phone state are both granted. It gates starting, binding
     * and unbinding the service, and ending and pausing the ride.
     */
    private boolean permissionsGranted;
    /**
     * From extraUnit, default true; picks the MI or KM label and whether km are converted in
     * showRideFigures.
     */
    private boolean unitMiles;
    /**
     * From extraVehicle; -1 when there are no extras or the key is missing.
     */
    private int vehicleId;
    private LocalStore dataStore;
    /**
     * Filled from the 1022 message; null until one arrives, and then passed on as strRideUUID.
     */
    String uuidString;
    /**
     * Shared by the sync listener and getLaunchIntent. addRideExtras writes into whichever intent
     * was assigned last, so it must be assigned first.
     */
    Intent nextActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cyclist_ride);

        rideTimeText = (TextView) findViewById(R.id.tvCyclistRideTime);
        distanceText = (TextView) findViewById(R.id.tvCyclistRideDistance);
        distanceUnitText = (TextView) findViewById(R.id.tvCyclistRideDistanceUnit);
        detectionsText = (TextView) findViewById(R.id.tvCyclistRideDetections);
        tvCyclistRideGPS = (TextView) findViewById(R.id.tvCyclistRideGPS);
        statusText = (TextView) findViewById(R.id.tvIotConnectionStatus);
        iotMessageText = (TextView) findViewById(R.id.tvIotMessageArrived);
        statusIcon = (ImageView) findViewById(R.id.noInternetImg);
        bPause = (Button) findViewById(R.id.bCyclistRideBtnPause);
        spinner = (ProgressBar) findViewById(R.id.pbCyclistRideSpinner);
        // The spinner stays hidden until endRide shows it while the ride closes.
        spinner.setVisibility(View.GONE);

        // A logged-out user is sent away before anything is registered.
        if (ActivityMain.redirectToSplashIfLoggedOut(this)) {
            return;
        }

        // Each ride gives the telemetry client a new, empty list of LocationUpdate as its history.
        TelemetryClient.getInstance().setTelemetryHistory(new ArrayList<LocationUpdate>());

        // Sync completion closes the ride: the stored ride is shown on the summary screen.
        CloudSyncManager.getInstance().setSyncListener(new CompleteCallback() {
            @Override
            public void onComplete() {
                nextActivityIntent = new Intent(ActivityCyclistRide.this, ActivityCarRideSummary.class);
                // Must follow the assignment on the line above, since addRideExtras writes into
                // nextActivityIntent.
                addRideExtras();

                startActivity(nextActivityIntent);
                // Closes ride_log.txt. Any later log line opens it again in append mode.
                AppLogger.close();

                finish();
            }
        });

        // Both listeners must be set before the service connects the telemetry client.
        TelemetryClient.getInstance().setNotificationListener(new MessageListener() {
            @Override
            public void onMessage(String newVal) {
                updateConnectionStatus(newVal);
            }
        });

        TelemetryClient.getInstance().setRawListener(new MessageListener() {
            @Override
            public void onMessage(String newVal) {
                iotMessageText.setText("IoT Message Arrived: " + newVal);
            }
        });

        dataStore = LocalStore.getInstance(getApplicationContext());

        // Both location and phone state must already be granted. Otherwise request code 20 is sent
        // and onRequestPermissionsResult starts the service once both are granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                    20);
        }

        // Removes the activity recognition updates through the same PendingIntent that AppHelper
        // uses to request them.
        AppHelper.stopActivityRecognition();

        // Marked as started even when the permissions are still missing.
        dataStore.setRideStarted(true);

        rideEnded = false;

        statusText.setVisibility(View.GONE);
        iotMessageText.setVisibility(View.GONE);

        // Defaults for a launch without extras: no vehicle (-1) and miles.
        vehicleId = -1;
        unitMiles = true;
        if (getIntent().getExtras() != null) {
            vehicleId = getIntent().getExtras().getInt("extraVehicle", -1);
            unitMiles = getIntent().getExtras().getBoolean("extraUnit", true);
            // The summary is parsed only when the bundle is there; the check below supplies an
            // empty one otherwise.
            if (getIntent().getExtras().getBundle("extraTripsSummaryVehicle") != null) {
                tripSummaryVehicle = new VehicleSummary();
                tripSummaryVehicle.bundleToClass(getIntent().getExtras().getBundle("extraTripsSummaryVehicle"));
            }
        }

        if (tripSummaryVehicle == null) {
            tripSummaryVehicle = new VehicleSummary();
        }

        distanceUnitText.setText(unitMiles ? "MI" : "KM");
        // Starts the display at zero: "00:00", "0" and "0.00".
        showRideFigures(0L, 0, 0f);

        if (permissionsGranted) {
            // The handler is built around this activity. The bind comes later in onResume, which
            // always runs after onCreate.
            statusReporter = new LocationServiceClient(this, new CyclistRideHandler(this));
            statusReporter.startLocationService(vehicleId, tripSummaryVehicle);
        } else {
            tvCyclistRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
            tvCyclistRideGPS.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The same extras as the car ride gives its summary screen.
     */
    final void addRideExtras() {
        // uuidString may still be null here if no 1022 message has arrived.
        nextActivityIntent.putExtra("strRideUUID", uuidString);
        nextActivityIntent.putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle());
        nextActivityIntent.putExtra("extraSettings", UserAuth.getInstance().getPreferences().classToBundle());

        // Trip bundles are added only when the trips hold a car or cycle summary; otherwise the
        // next screen gets just the UUID, profile and settings.
        if (CloudSyncManager.getInstance().getTrips().getCar() != null || CloudSyncManager.getInstance().getTrips().getCycle() != null) {
            nextActivityIntent.putExtra("extraTripsSummary", CloudSyncManager.getInstance().getTrips().classToBundle());
            nextActivityIntent.putExtra("extraTripsSummaryVehicle", tripSummaryVehicle.classToBundle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (permissionsGranted) {
            // Binds on each resume. onStop unbinds, so the two stay paired.
            if (statusReporter != null) statusReporter.bindLocationService();

            // Checked on every resume, so coming back from the location settings hides or shows
            // the GPS notice again.
            checkGpsEnabled();
        } else {
            tvCyclistRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
            tvCyclistRideGPS.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (permissionsGranted) {
            if (statusReporter != null) statusReporter.unbindLocationService();
        }
    }

    private void checkGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // If GPS is off, a dialog appears and the GPS notice stays visible; tapping the notice
        // also opens the location settings.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Enable GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel only closes the dialog. The notice and its click handler stay
                            // until a later check finds GPS on.
                            dialog.cancel();
                        }
                    });

            builder.create().show();

            tvCyclistRideGPS.setText("GPS not available, please enable to use ridar.");
            tvCyclistRideGPS.setVisibility(View.VISIBLE);
            tvCyclistRideGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        } else {
            tvCyclistRideGPS.setVisibility(View.GONE);
            // With its click handler removed, the view will not open settings when a 1070 message
            // or a permission notice shows it again.
            tvCyclistRideGPS.setOnClickListener(null);
        }
    }

    /**
     * The ride ends once, and only while connected; the sync listener set in onCreate then moves
     * on to the summary.
     */
    public void endRide(View v) {
        if (!permissionsGranted) {
            // The service was never started, so the button only closes the screen.
            finish();
        } else {
            if (!rideEnded) {
                if (isConnected()) {
                    iconVisible = false; //stop the no internet blinking

                    // Set before the service call so that repeated taps are ignored.
                    rideEnded = true;
                    spinner.setVisibility(View.VISIBLE);

                    // The spinner stays visible from here until the sync listener finishes this
                    // screen.
                    statusReporter.selectVehicle(0);
                } else {
                    // rideEnded stays false, so the user can tap again once connected.
                    showNoConnectionDialog();
                }
            }
        }
    }

    /**
     * Command 1021 asks the service to toggle pause; the button text follows its 1021 reply.
     */
    public void pauseRide(View v) {
        if (permissionsGranted) {
            // No local state changes here; the label only follows the service's reply.
            if (!rideEnded) statusReporter.sendCommand(0, 1021);
        }
    }

    @Override
    final Intent getLaunchIntent() {
        // A main-screen intent that carries the same ride extras as the summary screen.
        nextActivityIntent = new Intent(this, ActivityMain.class);
        addRideExtras();

        return nextActivityIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 20: {
                // Both permissions start out as denied, so one that is missing from the result
                // arrays (for example, empty arrays from a cancelled request) counts as denied.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
                // The real results overwrite the defaults by permission name.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = true;

                    // onResume already ran without permissions, so its steps are repeated here.
                    statusReporter = new LocationServiceClient(this, new CyclistRideHandler(this));
                    statusReporter.startLocationService(vehicleId, tripSummaryVehicle);
                    statusReporter.bindLocationService();

                    // GPS is checked here as well, after the service has been started and bound.
                    checkGpsEnabled();
                } else {
                    // The service stays unstarted, so endRide will only finish the screen.
                    permissionsGranted = false;
                    tvCyclistRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
                    tvCyclistRideGPS.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ride time in whole seconds, distance in km (shown in the extraUnit unit).
     */
    private void showRideFigures(long rideTime, int detections, float distanceKm) {
        // Minutes are not wrapped into hours. For example, 3725 s gives 62 and 5, so "62:05".
        rideTimeText.setText(String.format("%02d:%02d", rideTime / 60, rideTime % 60));
        detectionsText.setText(String.valueOf(detections));
        // For example, 10 km in miles gives 10 × 0.621371 = 6.21371, shown as "6.21".
        float distance = unitMiles ? distanceKm * 0.621371f : distanceKm;
        distanceText.setText(String.format("%.2f", distance));
    }

    private void showPaused(boolean paused) {
        if (paused) {
            bPause.setText("RESUME RIDE");
        } else {
            bPause.setText("PAUSE RIDE");
        }
    }

    static void dispatchMessage(ActivityCyclistRide ride, Message message) {
        // A static entry point that only forwards to the instance method.
        ride.handleServiceMessage(message);
    }

    // Handles the messages posted back by the location service
    void handleServiceMessage(Message message) {
        // Every case below reads its values from this bundle. The Bundle getters give 0, false or
        // null for a missing key.
        Bundle data = message.getData();

        switch (message.what) {
            // The ride was stopped; the ride state is asked for again.
            case 1020:
                statusReporter.requestRideState();
                break;
            // booleanVal true means the ride is paused.
            case 1021:
                showPaused(data.getBoolean("booleanVal", false));
                break;
            // The ride state: pause flag and ride UUID, and on a cycle ride the totals so far.
            case 1022:
                uuidString = data.getString("strRideUUID");
                showPaused(data.getBoolean("booleanVal", false));
                // Without the totals, the figures on screen are left as they were.
                if (data.containsKey("rideTotalTime")) {
                    showRideFigures(data.getLong("rideTotalTime"), data.getInt("rideDetections"),
                            data.getFloat("rideDistance"));
                }
                break;
            // Totals after each accepted fix.
            case 1025:
                // The keys are read without a check, so a missing one shows as zero.
                showRideFigures(data.getLong("rideTotalTime"), data.getInt("rideDetections"),
                        data.getFloat("rideDistance"));
                break;
            // A new searcher has seen this rider.
            case 1060:
                if (data.containsKey("pushmsgMoto")) {
                    // The count from the push replaces the detections figure directly.
                    detectionsText.setText(String.valueOf(data.getInt("pushmsgMoto")));
                }
                break;
            // With gpsBCReceived, true hides the GPS notice and false shows it with whatever text
            // it last held. Without the key, nothing changes.
            case 1070:
                if (data.containsKey("gpsBCReceived")) {
                    if (data.getBoolean("gpsBCReceived")) {
                        tvCyclistRideGPS.setVisibility(View.GONE);
                    } else {
                        tvCyclistRideGPS.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Other message codes are ignored.
            default:
                break;
        }
    }
}
