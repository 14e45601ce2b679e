/*
 * Rebuilds the list of rides after the "rides" dataset syncs. Each record value is parsed as a
 * JSON object of string fields, and each resulting map builds one RideSummary. The whole list then
 * goes to the owner's rides listener.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.google.gson.GsonBuilder;
import com.wellerex.ridar.b.RideSummary;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class RidesLoader extends DatasetHandler {
    private CloudSyncManager owner;

    RidesLoader(CloudSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        List<RideSummary> rides = new ArrayList<>();
        // The order follows the map that getAll returns, not the number in each "rideN" key.
        Iterator<Map.Entry<String, String>> iterator = dataset.getAll().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String json = entry.getValue();
            Type mapType = (new StringMapTypeToken(this)).getType();
            Map map = (new GsonBuilder()).create().fromJson(json, mapType);
            RideSummary ride = new RideSummary(map);
            rides.add(ride);
        }

        // ridesListener must be set before syncRides is called. An empty dataset gives an empty
        // list.
        this.owner.ridesListener.onRidesLoaded(rides);
    }
}
