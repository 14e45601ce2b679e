// Stand-in for Google Maps' CameraPosition: a is the zoom level (the callers' name for it),
// target the point at the centre of the map.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final float a;
    public final LatLng target;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.a = zoom;
    }
}
