// Stand-in for Google Maps' CameraUpdate: a camera move made by CameraUpdateFactory, either to a
// zoom level or to fit a LatLngBounds with padding; GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(Float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
