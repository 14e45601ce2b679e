/*
 * Bridges Google Play services fused location updates into the tracker's locationListener, so each
 * fused fix goes through the filtering in LocationListenerAdapter.
 */
package com.wellerex.ridar.Classes;

import android.location.Location;

final class FusedCallbackAdapter implements com.google.android.gms.location.LocationListener {

    private LocationTracker tracker;

    FusedCallbackAdapter(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.tracker.locationListener.onLocationChanged(location);
    }
}
