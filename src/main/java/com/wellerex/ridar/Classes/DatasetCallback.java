/*
 * Receives the outcome of one dataset sync as DatasetSyncCallback relays it: the synced dataset on
 * success, the error on failure, and notices of deletion, conflicts and merges.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public interface DatasetCallback {
    void onSuccess(Dataset dataset, List<Record> records);

    void onFailure(DataStorageException e);

    boolean onDatasetDeleted();

    boolean onConflict(List<SyncConflict> conflicts);

    boolean onDatasetsMerged();
}
