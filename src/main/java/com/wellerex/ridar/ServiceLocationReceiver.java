package com.wellerex.ridar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellerex.ridar.b.TargetReading;
import com.wellerex.ridar.storage.LocalStore;

import java.util.HashMap;

// RECEIVER
// Receives the location service broadcasts for the radar activity
public final class ServiceLocationReceiver extends BroadcastReceiver {
    /** the activity this instance is registered with */
    private ActivityRadar radar;


    public ServiceLocationReceiver(ActivityRadar radar) {
        this.radar = radar;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        //Check if intent is the type we want
        String action = intent.getAction();
        // The action string has a leading space and must match the sender's action exactly, space
        // included.
        if(action.equals(" com.wellerex.ridar.ServiceLocation")){
            radar.getApplication();
            // The store is fetched here but not used further in this method.
            LocalStore store = LocalStore.getInstance(radar);

            // Hide the status text once messages are received
            radar.tvCarRideRadar.getVisibility();
            radar.tvCarRideRadar.setVisibility(View.GONE);

            //Do something with Intent
            @SuppressWarnings("unchecked")
            HashMap<String, TargetReading> pointHashMap = (HashMap<String, TargetReading>)intent.getSerializableExtra("pushmsg"); //Retrieve the message
            // Any broadcast of this action clears the pending flag, whether or not it holds any
            // points.
            ServiceLocation.detectionsPending = false;
            
            // Mark GPS active when detections were received
            if(pointHashMap != null && !pointHashMap.isEmpty()) {
                // An empty or null map leaves gpsActive unchanged rather than setting it to false.
                ServiceLocation.gpsActive = true;
            }
            
            // The map may be null here; setTargets receives it as is.
            radar.clDrawRadarPoints.setTargets(pointHashMap);
        }
    }
}
