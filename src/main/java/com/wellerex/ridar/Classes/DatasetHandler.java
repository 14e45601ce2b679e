package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

/**
 * Base for handlers that need only the synced dataset. onSuccess passes the dataset to
 * handleDataset, and the other notices are final, so subclasses cannot change them.
 */
abstract class DatasetHandler implements DatasetCallback {
    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        this.handleDataset(dataset);
    }

    /**
     * Runs after a successful sync with the local dataset. Subclasses read records here, and may
     * put values and synchronize again.
     */
    public abstract void handleDataset(Dataset dataset);

    @Override
    public final boolean onConflict(List<SyncConflict> conflicts) {
        StringBuilder msg = new StringBuilder();
        if (conflicts != null) {
            for (SyncConflict conflict : conflicts) {
                msg.append(conflict.getKey());
                msg.append(" local : ").append(conflict.getLocalRecord());
                msg.append("\nremote : ").append(conflict.getRemoteRecord());
            }
        }

        return false;
    }

    @Override
    public final void onFailure(DataStorageException e) {
        if (e != null)
            e.getMessage();
    }

    @Override
    public final boolean onDatasetDeleted() {
        // The deletion and merge answers are always false. DatasetSyncCallback calls these methods
        // but returns its own value to the SDK.
        return false;
    }

    @Override
    public final boolean onDatasetsMerged() {
        return false;
    }
}
