/*
 * Receives the shared TripSummary once both the bike stats and the car stats have loaded.
 */
package com.wellerex.ridar.Classes;

import com.wellerex.ridar.b.TripSummary;

public interface TripUpdateListener {
    void onTripUpdated(TripSummary trips);
}
