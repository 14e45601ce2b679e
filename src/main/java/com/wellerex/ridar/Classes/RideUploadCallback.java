/*
 * Sync callback for the push of a new ride record made by RideUploader. On success it tells the
 * owner's sync listener, if one is set, that the save is complete. A failure only prints its stack
 * trace, and the other notices return false.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

final class RideUploadCallback implements Dataset.SyncCallback {
    private RideUploader uploader;

    RideUploadCallback(RideUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        if (this.uploader.owner.syncListener != null) {
            // Last step of the chain that runs saveRideStats, the stats push, saveRide and then
            // this ride push.
            this.uploader.owner.syncListener.onComplete();
        }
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
        e.printStackTrace();
    }
}
