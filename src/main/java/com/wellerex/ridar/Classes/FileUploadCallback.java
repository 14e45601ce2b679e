/*
 * Sync callback for the second synchronize, which FileUploader starts after putting the encoded
 * file into the dataset. It keeps no reference to the uploader and ignores every outcome, and it
 * returns false for conflict, deletion and merge notices.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

final class FileUploadCallback implements Dataset.SyncCallback {
    FileUploadCallback(FileUploader uploader) {
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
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
    }
}
