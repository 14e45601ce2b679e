package com.wellerex.ridar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

// RECEIVER
// Registered by ServiceLocation for android.location.PROVIDERS_CHANGED; reports whether the GPS
// provider is on.
public final class ClassGpsLocationReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reads the live provider state, not the intent, so any providers change reports GPS on or
        // off.
        ServiceLocation.notifyGpsState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }
}
