package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.wellerex.ridar.b.RideSummary;

/**
 * Appends one ride to the "rides" dataset, then syncs again to push it.
 */
final class RideUploader extends DatasetHandler {
    final CloudSyncManager owner;

    private RideSummary ride;

    RideUploader(CloudSyncManager owner, RideSummary ride) {
        this.owner = owner;
        this.ride = ride;
    }

    @Override
    public final void handleDataset(Dataset dataset) {
        // The key comes from the current record count. For example, 3 records give "ride3". If a
        // key was removed earlier and that number is taken, the next free number is used.
        int index = dataset.getAll().size();
        while (dataset.get("ride" + String.valueOf(index)) != null) index++;
        dataset.put("ride" + String.valueOf(index), this.ride.toJson());
        dataset.synchronize(new RideUploadCallback(this));
    }
}
