/*
 * Loads one stats dataset into the owner's shared TripSummary and marks that side as ready.
 * "bikeStats" fills the cycle side, and any other name fills the car side. The trip listener fires
 * once both ready flags are set.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.wellerex.ridar.b.RideSummary;
import com.wellerex.ridar.b.VehicleSummary;

final class StatsLoader extends DatasetHandler {
    private CloudSyncManager owner;
    private String statsType;

    StatsLoader(CloudSyncManager owner, String statsType) {
        this.owner = owner;
        this.statsType = statsType;
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        // The flag is set before the emptiness check, so a dataset with no records still counts as
        // loaded.
        if (this.statsType.equals("bikeStats")) {
            owner.cycleReady = true;
        } else {
            owner.carReady = true;
        }

        if (!dataset.getAll().isEmpty()) {
            // The totals and the last ride are both read from the same records, because
            // RideStatsSaver writes both into this dataset.
            VehicleSummary summary = new VehicleSummary(dataset);
            RideSummary trip = new RideSummary(dataset);
            summary.setLastRide(trip);
            if (this.statsType.equals("bikeStats")) {
                owner.trips.setCycle(summary);
            } else {
                owner.trips.setCar(summary);
            }
        }

        // Notifies the trip listener once both loads have answered, also when the later dataset
        // is empty (a user with only bike stats).
        if (owner.cycleReady && owner.carReady && owner.tripListener != null) {
            owner.tripListener.onTripUpdated(owner.trips);
        }
    }
}
