/*
 * Receives location fixes for a LocationTracker and records each one as lastLocation. A fix
 * becomes lastAcceptedLocation only when isBetterLocation prefers it over the previously accepted
 * fix, and accepted fixes are forwarded to the static update listener if one is set.
 */
package com.wellerex.ridar.Classes;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationListenerAdapter implements LocationListener {

    private LocationTracker tracker;

    LocationListenerAdapter(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.tracker.lastLocation = location;
        // The first fix is always accepted, because isBetterLocation returns true while no fix has
        // been accepted yet.
        if (this.tracker.isBetterLocation(this.tracker.lastLocation, this.tracker.lastAcceptedLocation)) {
            this.tracker.lastAcceptedLocation = this.tracker.lastLocation;
            if (LocationTracker.updateListener != null) {
                LocationTracker.updateListener.onLocationUpdate(location);
            }
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }
}
