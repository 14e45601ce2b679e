// Stand-in for Google Maps' SupportMapFragment: a support Fragment whose view is a plain
// FrameLayout (no tiles are drawn). getMapAsync hands its GoogleMap to the callback on the main
// thread once the map view has been laid out, so fitting the camera to bounds can use its size.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private View mapView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        if (!pendingCallbacks.isEmpty()) {
            deliverWhenLaidOut();
        }
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pendingCallbacks.add(callback);
        if (mapView != null) {
            deliverWhenLaidOut();
        }
    }

    // View.post runs after the view is attached and its first layout pass is done.
    private void deliverWhenLaidOut() {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    return;
                }
                while (!pendingCallbacks.isEmpty()) {
                    pendingCallbacks.remove(0).onMapReady(map);
                }
            }
        });
    }
}
