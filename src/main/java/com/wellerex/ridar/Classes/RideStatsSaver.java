/*
 * Writes a ride and the updated vehicle totals into a stats dataset once it has synced. It then
 * pushes both with a second synchronize, whose callback appends the ride and reloads the stats.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.wellerex.ridar.b.RideSummary;
import com.wellerex.ridar.b.VehicleSummary;

final class RideStatsSaver extends DatasetHandler {
    final CloudSyncManager owner;

    final RideSummary ride;

    private VehicleSummary vehicleSummary;

    /**
     * Name of the dataset being written, "bikeStats" or "carStats". It is used again to reload
     * that dataset after the push.
     */
    final String statsType;

    RideStatsSaver(CloudSyncManager owner, RideSummary ride, VehicleSummary vehicleSummary, String statsType) {
        this.owner = owner;
        this.ride = ride;
        this.vehicleSummary = vehicleSummary;
        this.statsType = statsType;
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        ride.toDataset(dataset);
        vehicleSummary.toDataset(dataset);
        dataset.synchronize(new RideStatsSaveCallback(this));
    }
}
