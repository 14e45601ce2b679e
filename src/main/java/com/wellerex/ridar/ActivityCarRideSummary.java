/*
 * Shows the summary of a finished car ride. It reads the user, settings and trip bundles from the
 * launching intent, takes the ride totals from the cloud sync singleton, and fills the time,
 * detection, distance and average speed fields in miles or kilometres. Once the map is ready, it
 * draws the telemetry history as a thinned polyline with start and end markers, fits the camera to
 * it and holds the zoom at 14 or below. exitRide returns to the main screen with the profile,
 * settings and trip bundles.
 */
package com.wellerex.ridar;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.TelemetryClient;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.LocationUpdate;

import java.util.ArrayList;
import java.util.List;

public class ActivityCarRideSummary extends FragmentActivity {
    /**
     * When the polyline is built in onMapReady, route points no more than this many meters from
     * the last kept point are dropped.
     */
    static int minPointDistance = 5; //meters
    GoogleMap map;
    private com.wellerex.ridar.b.UserProfile profile;
    private com.wellerex.ridar.b.VehicleSummary vehicleSummary;
    private com.wellerex.ridar.b.DisplaySettings settings;
    private com.wellerex.ridar.b.TripSummary tripsSummary;
    /**
     * Converts kilometres to the display unit: 0.621371 for miles and 1 for kilometres. It is
     * applied to distance, and through distance it also scales the average speed.
     */
    private float unitFactor;
    private com.wellerex.ridar.b.RideSummary currentTrip;
    private TextView rideTimeText;
    private TextView detectionsText;
    private TextView distanceUnitsText;
    private TextView distanceText;
    private TextView avgSpeedText;
    private TextView avgSpeedUnitsText;
    TextView mapHintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.wellerex.ridar.android.R.layout.activity_car_ride_summary);
        // When the helper reports a redirect, the method stops after setting the layout, before
        // any view lookup or extras parsing, so none of the fields below are set.
        if ( ActivityMain.redirectToSplashIfLoggedOut( this ) )
        {
            return;
        }
        // GET REFS
        rideTimeText = (TextView) findViewById(R.id.tvCarRideTime);
        detectionsText = (TextView) findViewById(R.id.tvCarRideRidar);
        distanceUnitsText = (TextView) findViewById(R.id.tvCarRideDistanceUnits);
        distanceText = (TextView) findViewById(R.id.tvCarRideDistance);
        avgSpeedText = (TextView) findViewById(R.id.tvCarRideAvgSpeed);
        avgSpeedUnitsText = (TextView) findViewById(R.id.tvCarRideAvgSpeedUnits);
        mapHintText = (TextView) findViewById(R.id.tvClyclistRideMap);
        findViewById(R.id.bCarRideExit);

        // GET VARIABLES THAT WERE PASSED
        Bundle calledWithParams = getIntent().getExtras();

        profile = new com.wellerex.ridar.b.UserProfile();
        profile.bundleToClass(calledWithParams.getBundle("extraProfile"));

        settings = new com.wellerex.ridar.b.DisplaySettings();
        settings.bundleToClass(calledWithParams.getBundle("extraSettings"));

        tripsSummary = new com.wellerex.ridar.b.TripSummary();
        tripsSummary.bundleToClass(calledWithParams.getBundle("extraTripsSummary"));
        vehicleSummary = new com.wellerex.ridar.b.VehicleSummary();
        vehicleSummary.bundleToClass(calledWithParams.getBundle("extraTripsSummaryVehicle"));
        // Ride totals come from the sync singleton, not from the intent extras. The profile and
        // trip summary bundles are used here only so that exitRide can hand them back.
        currentTrip = CloudSyncManager.getInstance().getRide();

        String currentRideUUID = calledWithParams.getString("strRideUUID");

        if( settings.getUnitsMiles() ){
            unitFactor = 0.621371f;
            distanceUnitsText.setText( "(MILES)" );
            avgSpeedUnitsText.setText( "MPH" );
        }else{
            unitFactor = 1f;
            distanceUnitsText.setText( "(KMS)" );
            avgSpeedUnitsText.setText( "KPH" );
        }

        float distance = currentTrip.getTotalDistanceKM() * unitFactor;
        float avgSpeed;
        // distance is already converted to the display unit
        if( currentTrip.getTotalRideTime() == 0 ) avgSpeed = 0;
        else avgSpeed = distance * 3600f / currentTrip.getTotalRideTime();

        // Rounds to a whole number, zero-pads to six digits and puts " | " after every character
        // except the last, so 42.4 becomes "000042" and then "0 | 0 | 0 | 0 | 4 | 2".
        String distanceStr = String.format( "%06d", Math.round(distance) ).replaceAll( ".(?!$)","$0 | ");
        long rideSecs = currentTrip.getTotalRideTime() % 60;
        // Minutes are not wrapped into hours, so 3725 s shows as "62:05".
        long rideMins = currentTrip.getTotalRideTime() / 60;
        String rideTimeTxt = String.format("%02d:%02d", rideMins, rideSecs);

        // UPDATE LAYOUT ELEMENT VALUES
        rideTimeText.setText( rideTimeTxt );
        detectionsText.setText( String.valueOf( currentTrip.getTotalDetections() ) );
        distanceText.setText( distanceStr );
        avgSpeedText.setText( String.format( "%.1f", avgSpeed ) );

        if( map == null) {

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragCarRideMap );

            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady( GoogleMap googleMap) {
                    map = googleMap;
                    // Any camera move that ends above zoom 14, including the fit made further
                    // down, is animated back to 14.
                    map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition pos) {

                            Log.d("MYAPP", String.valueOf(pos.zoom));

                            if (pos.zoom > 14) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(14.0F));
                            }
                        }
                    });

                    Location loc = null;
                    Location sampleLocation = new Location("");
                    List<LatLng> locList = new ArrayList<>();
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

                    int keptPoints = 0;
                    LatLng lastLatLng = null;

                    // Each history point is compared with loc, which holds the last kept point,
                    // and is kept only when it is more than minPointDistance meters away. The
                    // first point is always kept and gets the start marker.
                    for( LocationUpdate update : TelemetryClient.getInstance().getTelemetryHistory() ) {

                        // The hint is hidden only when the history has at least one point, so with
                        // an empty history it stays visible.
                        mapHintText.setVisibility( View.GONE );

                        double lat = update.getLatitude();
                        double lng = update.getLongitude();

                        sampleLocation.setLatitude( lat );
                        sampleLocation.setLongitude( lng );

                        if (loc == null) {
                            loc = new Location("");
                            loc.setLatitude(lat);
                            loc.setLongitude(lng);
                            lastLatLng = new LatLng(lat, lng);
                            locList.add(lastLatLng);
                            // keptPoints is 0 only for the first kept point, so the start marker is
                            // added once.
                            if ( keptPoints == 0 ) map.addMarker(new MarkerOptions().position( lastLatLng ) );
                            boundsBuilder.include(lastLatLng);
                            keptPoints++;

                        } else {

                            // distanceTo measures in meters, the same unit as minPointDistance.
                            if (loc.distanceTo(sampleLocation) > minPointDistance) {
                                loc.setLatitude(lat);
                                loc.setLongitude(lng);
                                lastLatLng = new LatLng(lat, lng);
                                locList.add(lastLatLng);
                                if ( keptPoints == 0 ) map.addMarker(new MarkerOptions().position( lastLatLng ) );
                                boundsBuilder.include(lastLatLng);
                                keptPoints++;
                            }
                        }
                    }

                    try {

                        PolylineOptions lineOpts = new PolylineOptions().width(10.0F).color(Color.BLACK).addAll(locList);
                        map.addPolyline(lineOpts);

                        // Places the end marker at the last kept point; with a single kept point
                        // it sits on top of the start marker.
                        if( lastLatLng != null ) map.addMarker(new MarkerOptions().position( lastLatLng ) );

                        // Fits all kept points with 50 px padding. With no points, build() throws
                        // IllegalStateException, and the catch skips the remaining camera steps.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50));

                        float zoom = 16;
                        float fittedZoom = map.getCameraPosition().zoom;
                        if( fittedZoom < 16 ) zoom = fittedZoom;
                        // Takes the fitted zoom capped at 16 and zooms out two levels from it: a
                        // fitted 15 becomes 13, and a fitted 17 becomes 14.
                        zoom = zoom - 2;
                        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));

                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    public void exitRide(View v) {

        // Opens the main screen with the same extras keys used to launch this one, then finishes
        // so that Back does not return here.
        Intent home = new Intent(this, ActivityMain.class);

        home.putExtra("extraProfile", profile.classToBundle() );
        home.putExtra("extraSettings", settings.classToBundle() );
        home.putExtra("extraTripsSummary", tripsSummary.classToBundle() );
        startActivity(home);
        finish();
    }

}
