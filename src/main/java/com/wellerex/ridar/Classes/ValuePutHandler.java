/*
 * Writes one key and value into a dataset after it syncs, then pushes them with another
 * synchronize. The optional ResultCallback gets onSuccess right after the local put. For the first
 * sync, it gets onError with the notice's name for a failure, a conflict, a deletion or a merge.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

final class ValuePutHandler implements DatasetCallback {
    private String key;
    private ResultCallback listener;
    private String value;

    ValuePutHandler(CloudSyncManager owner, String key, String value, ResultCallback listener) {
        this.key = key;
        this.value = value;
        this.listener = listener;
    }

    @Override
    public final boolean onConflict(List<SyncConflict> conflicts) {
        if (this.listener != null) {
            // Conflicts reach this method through DatasetSyncCallback, so they are reported as
            // errors even though that class resolves them with the remote record.
            this.listener.onError("onConflict");
        }

        return false;
    }

    @Override
    public final boolean onDatasetDeleted() {
        if (this.listener != null) {
            this.listener.onError("onDatasetDeleted");
        }

        return false;
    }

    @Override
    public final boolean onDatasetsMerged() {
        if (this.listener != null) {
            this.listener.onError("onDatasetsMerged");
        }

        return false;
    }

    @Override
    public final void onFailure(DataStorageException e) {
        if (this.listener != null) {
            this.listener.onError("onFailure");
        }

    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        // The value is stored in the local copy before the push, so onSuccess means stored
        // locally, not yet uploaded.
        dataset.put(this.key, this.value);
        if (this.listener != null) {
            this.listener.onSuccess();
        }

        // The listener is not told the outcome of this push.
        dataset.synchronize(new ValuePutCallback(this));
    }
}
