// Stand-in for Google Maps' PolylineOptions under the callers' names: a(float) width, a(int)
// color, a(Iterable) addAll points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> points = new ArrayList<>();
    private float width = 10.0F;
    private int color = 0xff000000;

    /** width(px) */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    /** color(argb) */
    public PolylineOptions a(int color) {
        this.color = color;
        return this;
    }

    /** addAll(points) */
    public PolylineOptions a(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
