/*
 * Runs after CloudSyncManager syncs "settings" for the profile picture or the cover photo. It
 * hands the record text stored under key to the owner's FileHelper, which writes it to fileName.
 * All other notices are ignored and answered with false.
 */
package com.wellerex.ridar.Classes;

import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

/**
 * Copies a Base64 record from "settings" into a local file named by fileName.
 */
final class ImageSaver implements DatasetCallback {
    private String key;
    private CloudSyncManager owner;
    private String fileName;

    ImageSaver(CloudSyncManager owner, String key, String fileName) {
        this.owner = owner;
        this.key = key;
        this.fileName = fileName;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        // Null when the record is absent from the dataset.
        String encoded = dataset.get(this.key);
        // imageStore must be set through setImageStore before this runs, because it is
        // dereferenced without a check.
        if (!owner.imageStore.saveBase64(encoded, this.fileName)) {
            Log.d("MYAPP", "storeImageBase64 FAILED");
        }

        owner.imageStore.saveBase64(encoded, this.fileName);
    }

    @Override
    public final boolean onDatasetDeleted() {
        return false;
    }

    @Override
    public final boolean onConflict(List<SyncConflict> conflicts) {
        return false;
    }

    @Override
    public final boolean onDatasetsMerged() {
        return false;
    }

    @Override
    public final void onFailure(DataStorageException e) {
    }
}
