package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

/**
 * Runs once the stats push succeeds, and chains the ride upload and a stats reload.
 */
final class RideStatsSaveCallback implements Dataset.SyncCallback {
    private RideStatsSaver saver;

    RideStatsSaveCallback(RideStatsSaver saver) {
        this.saver = saver;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        // The ride is appended only after its stats are stored. A failed push keeps the stats in
        // the local copy, so the ride goes on as well (see onFailure).
        this.saver.owner.saveRide(this.saver.ride);
        this.saver.owner.loadStats(this.saver.statsType);
    }

    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {

        return false;
    }

    @Override
    public final boolean onDatasetDeleted(Dataset dataset, String datasetName) {

        return false;
    }

    @Override
    public final boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {

        return false;
    }

    @Override
    public final void onFailure(DataStorageException e) {
        onSuccess(null, null);
    }
}
