/*
 * GPS status listener that LocationTracker registers and removes; neither the constructor nor the
 * callback acts on its arguments.
 */
package com.wellerex.ridar.Classes;

import android.location.GpsStatus;

final class GpsStatusAdapter implements GpsStatus.Listener {

    GpsStatusAdapter(LocationTracker locationTracker) {
    }

    @Override
    public final void onGpsStatusChanged(int gpsStatus) {
    }
}
