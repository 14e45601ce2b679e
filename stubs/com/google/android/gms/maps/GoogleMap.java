// Stand-in for Google Maps' GoogleMap. It draws no tiles: it keeps the markers, polylines and
// camera it is given, so host code can read them back (getMarkers(), getPolylines(),
// getCameraPosition()). animateCamera is applied at once, as moveCamera is;
// camera changes are reported to the OnCameraChangeListener afterwards on the main looper.
// Fitting bounds works out the Web Mercator zoom for the map view's size, as the real map does.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;
    // Width of the world in dp at zoom 0.
    private static final double WORLD_DP = 256.0;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    /**
     * Any thread is accepted here; the real map throws IllegalStateException for calls off the
     * main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        move(update);
    }

    /** The move is made at once. */
    public void animateCamera(CameraUpdate update) {
        move(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Host hook: the markers added so far. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Host hook: the polylines added so far. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    private void move(CameraUpdate update) {
        LatLng target = cameraPosition.target;
        float zoom;
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = fitZoom(update.bounds, update.padding);
        } else {
            zoom = update.zoom;
        }
        final CameraPosition position = new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        cameraPosition = position;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    private float fitZoom(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occurred for the map view.");
        }
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        float density = view.getResources().getDisplayMetrics().density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        // Bounds that cross the 180th meridian give a negative span and skip the width limit; the
        // real map counts that span across 180.
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(width / density / WORLD_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(height / density / WORLD_DP / latFraction));
        }
        return (float) zoom;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
