/*
 * Tracks device location through the Google Play services fused provider and filters fixes so
 * listeners see only those judged better than the last accepted one. Fused fixes arrive at
 * FusedCallbackAdapter, pass to the LocationListenerAdapter held in locationListener, and that
 * adapter uses isBetterLocation with the lastLocation and lastAcceptedLocation fields to decide
 * whether to forward to the static updateListener. startLocationUpdates and addGpsListener need
 * fine location permission and do nothing without it. stopLocationUpdates removes the update
 * listeners and can clear both the LocationManager and the shared listener.
 */
package com.wellerex.ridar.Classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public final class LocationTracker {

    /**
     * Static, so one listener is shared by every tracker; set through setUpdateListener and
     * cleared by stopLocationUpdates, so it must be set again after a stop.
     */
    static LocationCallback updateListener;
    LocationListener locationListener;
    /**
     * Most recent fix received, whether or not it was accepted.
     */
    Location lastLocation;
    /**
     * Last fix passed on as accepted; null until the first fix, which makes isBetterLocation
     * accept that first one.
     */
    Location lastAcceptedLocation;
    private Context context;
    private LocationManager locationManager;
    private GoogleApiClient apiClient;
    private com.google.android.gms.location.LocationListener fusedCallback;
    private GpsStatus.Listener gpsListener;

    /**
     * The adapters are built first so each holds this tracker. The LocationManager comes from the
     * system service and may be null, which the other methods check.
     */
    public LocationTracker(Context context, GoogleApiClient googleApiClient) {
        this.fusedCallback = new FusedCallbackAdapter(this);
        this.gpsListener = new GpsStatusAdapter(this);
        this.locationListener = new LocationListenerAdapter(this);
        this.context = context;
        this.apiClient = googleApiClient;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public final void startLocationUpdates() {
        // Without fine location permission the request is skipped, so no fixes arrive.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = new LocationRequest();
            // Asks for a fix every 1000 ms at high accuracy; with the fastest interval equal to
            // the normal one, updates should not come more than once a second.
            locationRequest.setInterval(1000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this.fusedCallback);
        }
    }

    /**
     * Registers only when permission is granted and a LocationManager exists; after
     * stopLocationUpdates has cleared the manager this does nothing.
     */
    public final void addGpsListener() {
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && this.locationManager != null) {
            this.locationManager.addGpsStatusListener(this.gpsListener);
        }
    }

    /**
     * Any exception from the manager is printed and not rethrown.
     */
    public final void removeGpsListener() {
        try {
            if (this.locationManager != null) {
                this.locationManager.removeGpsStatusListener(this.gpsListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The platform listener is removed only with permission and a non-null manager and listener;
     * in that case the manager and static updateListener are cleared too, so later GPS listener
     * calls and another stop skip the platform steps. Fused updates are removed whenever the API
     * client is connected. An IllegalArgumentException from either call ends the method quietly,
     * skipping any remaining step.
     */
    public final void stopLocationUpdates() {
        try {
            // The negated OR reads as: permission granted and manager non-null and listener
            // non-null.
            if (!(ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || this.locationManager == null || this.locationListener == null)) {
                this.locationManager.removeUpdates(this.locationListener);
                this.locationManager = null;
                updateListener = null;
            }
            if (this.apiClient != null && this.apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.fusedCallback);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Replaces the listener for all trackers at once, since the field is static.
     */
    public static void setUpdateListener(LocationCallback locationCallback) {
        updateListener = locationCallback;
    }

    /**
     * Decides whether a new fix should replace the current best. Time decides first: more than
     * 5000 ms newer wins, more than 5000 ms older loses. Otherwise the accuracy difference (new
     * minus best, truncated to int) decides: more accurate wins; newer and not less accurate wins;
     * newer, same provider and worse by no more than 97 wins. Example: best accuracy 10, new 15,
     * 2000 ms newer, same provider: difference 5, not more accurate, less accurate, not above 97,
     * so the last rule returns true.
     */
    protected final boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        boolean isSignificant;
        int moreAccurate;
        // Positive when the new fix is later than the current best.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > 5000) {
            isSignificant = true;
        } else {
            isSignificant = false;
        }
        boolean isSignificantlyOlder;
        if (timeDelta < -5000) {
            isSignificantlyOlder = true;
        } else {
            isSignificantlyOlder = false;
        }
        boolean isNewer = timeDelta > 0;
        // Here isSignificant still means more than 5000 ms newer; it is reassigned below for the
        // accuracy test.
        if (isSignificant) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // The float difference is truncated toward zero, so a difference of -0.6 becomes 0 and
        // counts as neither more nor less accurate.
        boolean isLessAccurate = ((int) (location.getAccuracy() - currentBestLocation.getAccuracy())) > 0;
        if (((int) (location.getAccuracy() - currentBestLocation.getAccuracy())) < 0) {
            moreAccurate = 1;
        } else {
            moreAccurate = 0;
        }
        // From here isSignificant means the new fix is worse by more than 97 after truncation.
        if (((int) (location.getAccuracy() - currentBestLocation.getAccuracy())) > 97) {
            isSignificant = true;
        } else {
            isSignificant = false;
        }
        String bestProvider = currentBestLocation.getProvider();
        String newProvider = location.getProvider();

        boolean isFromSameProvider;
        // Two null providers count as the same; a null new provider against a non-null one does
        // not.
        if (newProvider == null) {
            isFromSameProvider = bestProvider == null;
        } else {
            isFromSameProvider = newProvider.equals(bestProvider);
        }
        // moreAccurate is 1 only when the truncated difference is negative.
        if (moreAccurate != 0) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        // Example: 3000 ms newer, same provider, worse by 120: 120 exceeds 97, so this fails and
        // the method returns false.
        if (isNewer && !isSignificant && isFromSameProvider) {
            return true;
        }
        return false;
    }
}
