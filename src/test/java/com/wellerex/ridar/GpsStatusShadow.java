package com.wellerex.ridar;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The framework refuses GpsStatus listeners only for apps targeting above API 30; Robolectric
 * refuses them on every API above 30. This follows the framework for the manifest's target 28.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    /**
     * Reports every listener as added, so the code that registers one keeps running on API levels
     * above 30.
     */
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    /**
     * Nothing is ever registered, so removing is a no-op.
     */
    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
