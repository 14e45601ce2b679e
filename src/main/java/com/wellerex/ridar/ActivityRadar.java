/*
 * Runs the radar screen shown during a ride. It checks location and phone-state permissions, then
 * starts and binds a location-service client whose replies come back through handleServiceMessage
 * and drive targets, pause state and debug readouts. Telemetry, connection and raw IoT callbacks
 * from the TelemetryClient singleton, plus a local accuracy broadcast, update status text views
 * whose colour alternates white and red on each update. Ending a ride marks it ended and calls
 * selectVehicle(0); when the CloudSyncManager sync callback fires, it opens the ride summary with
 * profile, settings and trip extras and finishes this screen. Service binding, compass listening
 * and radar animation start in onResume or after a permission grant, and stop in onStop or when
 * the ride ends.
 */
package com.wellerex.ridar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellerex.ridar.Classes.AppHelper;
import com.wellerex.ridar.Classes.ClassDrawRadar;
import com.wellerex.ridar.Classes.ClassDrawRadarPoints;
import com.wellerex.ridar.Classes.CompleteCallback;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.Compass;
import com.wellerex.ridar.Classes.MessageListener;
import com.wellerex.ridar.Classes.LocationServiceClient;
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
 * Implements the permission-result callback so that the request made in onCreate with code 20
 * comes back to onRequestPermissionsResult.
 */
public class ActivityRadar extends IotConnectionActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    Button fakeLocationButton;
    ClassDrawRadarPoints clDrawRadarPoints;
    private LinearLayout llTestButtons;
    ClassDrawRadar clDrawRadar;
    private Compass compass;
    private VehicleSummary tripSummaryVehicle;
    TextView tvCarRideGPS;
    TextView tvCarRideRadar;
    TextView tvMSG;
    TextView accuracyText;
    TextView telemetryText;
    TextView iotMessageText;
    Button bPause;
    /**
     * Set once endRide proceeds; after that endRide does nothing and pauseRide stops sending
     * commands.
     */
    private boolean rideEnded;
    /**
     * True only when fine location and phone state are both granted. Service, compass and
     * animation calls throughout the class are gated on it.
     */
    private boolean permissionsGranted;
    /**
     * Ride id taken from service message 1022 and forwarded as strRideUUID by addRideExtras; it
     * stays null if that message never arrived.
     */
    String uuidString;
    /**
     * Target of addRideExtras; each caller assigns a fresh intent first, pointing at either the
     * summary screen or the main screen.
     */
    Intent nextActivityIntent;
    Object pendingPush;
    private Button realLocationButton;
    private ProgressBar spinner;
    private LocalStore dataStore;
    /**
     * -1 means no vehicle was passed in the launch extras.
     */
    private int vehicleId;
    /**
     * Registered in onResume and unregistered in onStop, so it receives only between those calls.
     */
    private ServiceLocationReceiver detectionReceiver;
    /**
     * Blink flags: each one flips on every update of its text view, so the colour alternates white
     * and red and repeated identical values still show a visible change.
     */
    boolean telemetryBlink = false;
    boolean accuracyBlink = false;
    boolean messageBlink = false;


    /**
     * Reads the accuracy string under extra key from the local action intentKey. It is registered
     * in onCreate and unregistered in onDestroy, so it listens for the whole activity life, not
     * just while visible.
     */
    private BroadcastReceiver accuracyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String accuracy = intent.getStringExtra("key");

            if (accuracyBlink) {
                accuracyText.setTextColor(Color.WHITE);
            } else {
                accuracyText.setTextColor(Color.RED);
            }

            accuracyBlink = !accuracyBlink;

            accuracyText.setText("Location Accuracy: " + accuracy);
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_radar);

        // Setup stops here for a logged-out user, so none of the receivers, listeners or service
        // below are set up.
        if(ActivityMain.redirectToSplashIfLoggedOut(this)){
            return;
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(accuracyReceiver,
                new IntentFilter("intentKey"));

        // Each radar session starts with an empty telemetry history in the shared client.
        TelemetryClient.getInstance().setTelemetryHistory(new ArrayList<LocationUpdate>());

        spinner = (ProgressBar) findViewById(R.id.pbRideSpinner);
        spinner.setVisibility(View.GONE);


        tvCarRideGPS = (TextView) findViewById(R.id.tvCarRideGPS);
        tvCarRideRadar = (TextView) findViewById(R.id.tvCarRideRadar);
        tvMSG = (TextView) findViewById(R.id.tvMSG);


        statusText = (TextView) findViewById(R.id.tvIotConnectionStatus);
        accuracyText = (TextView) findViewById(R.id.tvlocationAccuracy);
        telemetryText = (TextView) findViewById(R.id.tvIotDeliverTelemetry);
        iotMessageText = (TextView) findViewById(R.id.tvIotMessageArrived);


        clDrawRadar = (ClassDrawRadar)findViewById(R.id.clDrawRadar);
        clDrawRadarPoints = (ClassDrawRadarPoints)findViewById(R.id.clDrawRadarPoints);
        // Sounds are loaded once here and released in onDestroy.
        clDrawRadarPoints.loadSounds();
        findViewById(R.id.clDrawRadarFixed);


        compass = (Compass) findViewById(R.id.compass);

        llTestButtons = (LinearLayout) findViewById(R.id.llTestButtons);

        fakeLocationButton = (Button) findViewById(R.id.btnFakeLocation);
        realLocationButton = (Button) findViewById(R.id.btnRealLocation);

        statusIcon = (ImageView)findViewById(R.id.noInternetImg);

        // Runs when sync completes. The intent must be created before addRideExtras, because that
        // method writes into nextActivityIntent.
        CloudSyncManager.getInstance().setSyncListener(new CompleteCallback() {
            @Override
            public void onComplete() {
                //proceed, end radar
                nextActivityIntent = new Intent(ActivityRadar.this, ActivityCarRideSummary.class);
                addRideExtras();

                //this triggers the end ride page
                startActivity(nextActivityIntent);
                AppLogger.close();

                finish();
            }
        });

        TelemetryClient.getInstance().setNotificationListener(new MessageListener() {
            @Override
            public void onMessage(String newVal) {
                // A false result from the inherited updateConnectionStatus clears the targets, so
                // points drawn before a connection drop do not linger.
                if(!updateConnectionStatus(newVal))
                    clDrawRadarPoints.clearTargets(); //no connection, hide points
            }
        });

        TelemetryClient.getInstance().setTelemetryListener(new MessageListener() {
            @Override
            public void onMessage(String newVal) {
                if(telemetryBlink) {
                    telemetryText.setTextColor(Color.WHITE);
                } else {
                    telemetryText.setTextColor(Color.RED);
                }



                telemetryBlink = !telemetryBlink;
                // Only the text before the first comma is shown: "12.5,x" displays "12.5". A comma
                // at index 0, or no comma, shows the whole value, since the index must be
                // positive.
                int index = newVal.indexOf(",");
                if(index > 0) {
                    telemetryText.setText("IoT Deliver Telemetry: " +  newVal.substring(0, index));
                } else {
                    telemetryText.setText("IoT Deliver Telemetry: " + newVal);
                }

            }
        });

        TelemetryClient.getInstance().setRawListener(new MessageListener() {
            @Override
            public void onMessage(String newVal) {
                if(messageBlink) {
                    iotMessageText.setTextColor(Color.WHITE);
                } else {
                    iotMessageText.setTextColor(Color.RED);
                }

                messageBlink = !messageBlink;

                iotMessageText.setText("IoT Message Arrived: " + newVal);
            }
        });

        // Test buttons toggle the static simulation flag on ServiceLocation; they sit in
        // llTestButtons, which is hidden below.
        realLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocation.simulateLocation = false;
            }
        });

        // Each press turns simulation on and alternates between two fixed coordinate pairs. The
        // label names the next press's move: the first press sets the second pair and shows Go in,
        // the next sets the first pair and shows Go out.
        fakeLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocation.simulateLocation = true;
                if(fakeLocationIn) {
                    fakeLocationButton.setText("Go out");
                    ServiceLocation.lastLatitude = 42.748349;
                    ServiceLocation.lastLongitude = 23.324294;
                } else {
                    fakeLocationButton.setText("Go in");
                    ServiceLocation.lastLatitude = 42.745457;
                    ServiceLocation.lastLongitude = 23.323983;
                }

                fakeLocationIn = !fakeLocationIn;
            }
        });



        dataStore = LocalStore.getInstance(getApplicationContext());
        pendingPush = null;

        detectionReceiver = new ServiceLocationReceiver(this);

        // Both permissions are required. If either is missing, the request goes out with code 20
        // and setup continues with permissionsGranted false, leaving the service start to
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                    20);
        }

        // Activity recognition is stopped and the local store records a started ride before any
        // service work.
        AppHelper.stopActivityRecognition();

        dataStore.setRideStarted(true);

        rideEnded = false;

        // Debug readouts and test buttons start hidden; their listeners still update text and
        // colour while invisible.
        tvMSG.setVisibility(View.GONE);

        statusText.setVisibility(View.GONE);
        accuracyText.setVisibility(View.GONE);
        telemetryText.setVisibility(View.GONE);
        iotMessageText.setVisibility(View.GONE);

        llTestButtons.setVisibility(View.GONE);

        // Defaults to -1 when there are no extras; with extras, a missing extraVehicle key also
        // yields -1.
        vehicleId = -1;
        if (getIntent().getExtras() != null) {
            vehicleId = getIntent().getExtras().getInt("extraVehicle", -1);
            // A vehicle trip summary passed in is restored from its bundle; otherwise an empty one
            // is made, so startLocationService and addRideExtras never get null.
            if(getIntent().getExtras().getBundle("extraTripsSummaryVehicle") != null) {
                tripSummaryVehicle = new VehicleSummary();
                tripSummaryVehicle.bundleToClass(getIntent().getExtras().getBundle("extraTripsSummaryVehicle"));
            }
        }

        if(tripSummaryVehicle == null) {
            tripSummaryVehicle = new VehicleSummary(); //init
        }

        bPause = (Button) findViewById(R.id.bRadarBtnPause);

        if(permissionsGranted) {
            if(vehicleId != -1)
                getIntent().getExtras().getBoolean("extraUnit", true);

            // statusReporter is inherited and stays null when permissions are missing, which the
            // null checks in onResume and onStop allow for.
            statusReporter = new LocationServiceClient(this, new RadarHandler(this, this));
            statusReporter.startLocationService(vehicleId, tripSummaryVehicle);
        } else {
            tvCarRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
            tvCarRideGPS.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the listeners in onCreate: fakeLocationIn picks the next fake coordinate pair, and
     * headingBlink sets the colour of the heading readout.
     */
    boolean fakeLocationIn = false;
    boolean headingBlink = false;

    /**
     * Adds the ride id and the current user profile and preferences as bundles. Trip summaries are
     * added only when the sync manager holds a car or a cycle summary. Callers must assign
     * nextActivityIntent first.
     */
    final void addRideExtras () {
        nextActivityIntent.putExtra("strRideUUID", uuidString);
        nextActivityIntent.putExtra("extraProfile", UserAuth.getInstance().getUserProfile().classToBundle());
        nextActivityIntent.putExtra("extraSettings", UserAuth.getInstance().getPreferences().classToBundle());

        if(CloudSyncManager.getInstance().getTrips().getCar() != null || CloudSyncManager.getInstance().getTrips().getCycle() != null) {
            nextActivityIntent.putExtra("extraTripsSummary", CloudSyncManager.getInstance().getTrips().classToBundle());
            nextActivityIntent.putExtra("extraTripsSummaryVehicle", tripSummaryVehicle.classToBundle());
        }
    }

    /**
     * Restarts the binding, compass and radar animation that onStop tears down. GPS is re-checked
     * on every resume, for example when the user returns from location settings.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(permissionsGranted) {
            if (statusReporter!= null) statusReporter.bindLocationService();
            if (compass != null) compass.startListening();
            if (clDrawRadar != null) clDrawRadar.restartAnimation();

            checkGpsEnabled();
        } else {
            tvCarRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
            tvCarRideGPS.setVisibility(View.VISIBLE);
        }

        //Receiver ServiceLocationReceiver
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(detectionReceiver, new IntentFilter(" com.wellerex.ridar.ServiceLocation"));
    }

    /**
     * Counterpart of onResume. The detection receiver is unregistered outside the permission check
     * because onResume registers it regardless of permissions.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(permissionsGranted) {
            if (statusReporter != null) statusReporter.unbindLocationService();
            if (compass != null) compass.stopListening();
            if (clDrawRadar != null) clDrawRadar.clearAnimation();
        }

        android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(detectionReceiver);
    }

    /**
     * Releases the radar sound players before super.onDestroy and removes the accuracy receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        if(clDrawRadarPoints != null) {
            clDrawRadarPoints.releasePlayers();
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(accuracyReceiver);

        super.onDestroy();
    }

    /**
     * Shows a non-cancelable prompt when the GPS provider is off: Enable opens location settings,
     * Cancel only dismisses. The GPS text view also becomes a tap target to settings. When GPS is
     * on, the view is hidden and its listener removed, so a tap does nothing.
     */
    private void checkGpsEnabled(){
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage("GPS is disabled in your device. Would you like to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Enable GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id){
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int id){
                            dialog.cancel();
                        }
                    });

            builder.create().show();

            tvCarRideGPS.setText("GPS not available, please enable to use ridar.");
            tvCarRideGPS.setVisibility(View.VISIBLE);
            tvCarRideGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        } else {
            tvCarRideGPS.setVisibility(View.GONE);
            tvCarRideGPS.setOnClickListener(null);
        }
    }

    /**
     * Without permissions the screen just finishes. Otherwise it proceeds once, and only with a
     * connection: it stops animation and compass, hides the status icon, sets rideEnded and shows
     * the spinner before selectVehicle(0). With no connection a dialog appears and the ride keeps
     * running, so the user can retry.
     */
    public void endRide(View v) {
        if(!permissionsGranted) {
            finish();
        } else {
            if (rideEnded == false) {
                if (isConnected()) {
                    clDrawRadar.clearAnimation();
                    if (compass != null) compass.stopListening();

                    iconVisible = false; //stop the no internet blinking

                    rideEnded = true;
                    spinner.setVisibility(View.VISIBLE);

                    statusReporter.selectVehicle(0);
                } else {
                    showNoConnectionDialog();
                }
            }
        }
    }

    /**
     * Sends command 1021, the same code handleServiceMessage uses to switch the button between
     * PAUSE DRIVE and RESUME DRIVE; the command is skipped once the ride has ended.
     */
    public void pauseRide (View v) {
        if(permissionsGranted) {
            if (compass != null) compass.startListening();
            if (!rideEnded) statusReporter.sendCommand(0, 1021);
        }
    }

    /**
     * Builds a return intent to the main screen carrying the same ride extras the summary screen
     * gets.
     */
    @Override
    final Intent getLaunchIntent() {
        nextActivityIntent = new Intent(this, ActivityMain.class);
        addRideExtras();

        return nextActivityIntent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Only code 20, the one used in onCreate, is handled.
        switch (requestCode) {
            case  20: {
                // Both entries start as denied, so a permission that is missing from the result
                // arrays, as after an interrupted request, counts as denied. Only a grant in
                // grantResults passes the check.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check both permissions
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    permissionsGranted = true;

                    if(vehicleId != -1)
                        getIntent().getExtras().getBoolean("extraUnit", true);

                    // Repeats the service start that onCreate skipped and the onResume steps, then
                    // checks GPS.
                    statusReporter = new LocationServiceClient(this, new RadarHandler(this, this));
                    statusReporter.startLocationService(vehicleId, tripSummaryVehicle);

                    if (statusReporter!= null) statusReporter.bindLocationService();
                    if (compass != null) compass.startListening();
                    if (clDrawRadar != null) clDrawRadar.restartAnimation();

                    checkGpsEnabled();
                } else {
                    // Permission Denied
                    permissionsGranted = false;
                    tvCarRideGPS.setText("Permissions not granted, please start a new ride and grant permissions.");
                    tvCarRideGPS.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // Handles the messages posted back by the location service
    void handleServiceMessage(Message message) {
        // All values arrive in the message bundle; a missing boolean key reads as false, so the
        // pause state defaults to running.
        Bundle data = message.getData();

        switch (message.what) {
            // 1020 only triggers a ride-state request on the client.
            case 1020:
                statusReporter.requestRideState();
                break;
            // booleanVal true means paused, so the button offers resume and the sweep animation
            // stops; false restores it.
            case 1021:
                if (data.getBoolean("booleanVal", false)) {
                    bPause.setText("RESUME DRIVE");
                    clDrawRadar.clearAnimation();
                } else {
                    bPause.setText("PAUSE DRIVE");
                    clDrawRadar.restartAnimation();
                }
                break;
            // 1022 carries the same pause flag plus the ride id, which addRideExtras later
            // forwards.
            case 1022:
                uuidString = data.getString("strRideUUID");
                if (data.getBoolean("booleanVal", false)) {
                    bPause.setText("RESUME DRIVE");
                    clDrawRadar.clearAnimation();
                } else {
                    bPause.setText("PAUSE DRIVE");
                    clDrawRadar.restartAnimation();
                }
                break;
            // 1060 hides the radar message and replaces the drawn targets with the pushmsg map,
            // but only when both pushmsg and pushmsg2 are present.
            case 1060:
                tvCarRideRadar.setVisibility(View.GONE);
                if (data.containsKey("pushmsg") && data.containsKey("pushmsg2")) {
                    HashMap targets = (HashMap) data.getSerializable("pushmsg");
                    data.getSerializable("pushmsg2");
                    clDrawRadarPoints.setTargets(targets);
                }
                pendingPush = null;
                if (pendingPush != null) {
                    return;
                }
                break;
            case 1070:
                // The GPS warning is hidden when a GPS broadcast was received and shown otherwise;
                // without the key the view is left unchanged.
                if (data.containsKey("gpsBCReceived")) {
                    if (data.getBoolean("gpsBCReceived")) {
                        tvCarRideGPS.setVisibility(View.GONE);
                    } else {
                        tvCarRideGPS.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1080:
                // Heading debug readout. The block runs only when the location key is present; any
                // other float key that is missing reads as 0.
                if (data.containsKey("location")) {
                    float heading = data.getFloat("location");
                    float bearing = data.getFloat("bearing");
                    float north = data.getFloat("north");
                    float compassToGpsGap = data.getFloat("compassToGpsGap");
                    float locSpeed = data.getFloat("locSpeed");
                    boolean isGpsCompassOn = data.getBoolean("isGpsCompassOn");

                    // Alternates colour like the other readouts, using headingBlink.
                    if (headingBlink) {
                        tvMSG.setTextColor(Color.WHITE);
                    } else {
                        tvMSG.setTextColor(Color.RED);
                    }

                    headingBlink = !headingBlink;

                    tvMSG.setText("Headings: " + heading + " - compass :" + bearing + "\nNorth : " + north
                            + "\ncompassToGpsGap : " + compassToGpsGap + "\nlocSpeed : " + locSpeed
                            + "\nisGpsCompassOn : " + isGpsCompassOn);
                }
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
