// Stand-in for Google Maps' CameraPosition: the zoom level, and target the point at the centre
// of the map.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final float zoom;
    public final LatLng target;

    /**
     * Unlike Google Maps' CameraPosition, this one has no tilt or bearing.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
