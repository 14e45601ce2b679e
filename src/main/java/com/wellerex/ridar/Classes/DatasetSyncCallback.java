/*
 * Adapts the SDK's Dataset.SyncCallback to a DatasetCallback for one named dataset. Success,
 * deletion and merge notices are forwarded. Every conflict is resolved in favour of the remote
 * record. On failure, an authorization error makes it refresh the session and synchronize the same
 * dataset again through the owner's sync manager before any error is passed on. The retried flag
 * belongs to each instance, so each request gets at most one retry.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;

import java.util.ArrayList;
import java.util.List;

final class DatasetSyncCallback implements Dataset.SyncCallback {
    private DatasetCallback callback;
    private String datasetName;
    private CloudSyncManager owner;
    /**
     * False until the single retry starts, and never reset afterwards.
     */
    private boolean retried;

    DatasetSyncCallback(CloudSyncManager owner, DatasetCallback callback, String datasetName) {
        this.owner = owner;
        this.callback = callback;
        this.datasetName = datasetName;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        // With a null callback the outcome of the sync is dropped.
        if (this.callback != null) {
            this.callback.onSuccess(dataset, records);
        }
    }

    @Override
    public final boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
        // The DatasetCallback's return value is ignored here; the remote records win, so the
        // sync goes on.
        if (this.callback != null) {
            this.callback.onConflict(conflicts);
        }

        List<Record> resolved = new ArrayList<Record>();
        // resolveWithRemoteRecord gives a record carrying the remote value. dataset.resolve then
        // stores all of them in the local dataset.
        for (SyncConflict conflict : conflicts) {
            resolved.add(conflict.resolveWithRemoteRecord());
        }
        dataset.resolve(resolved);
        // True tells the SDK to go on with the sync once the conflicts are resolved.
        return true;
    }

    @Override
    public final boolean onDatasetDeleted(Dataset dataset, String deletedName) {
        if (this.callback != null) {
            this.callback.onDatasetDeleted();
        }

        // False is returned to the SDK whatever the callback answers. The same holds for merges
        // below.
        return false;
    }

    @Override
    public final boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
        if (this.callback != null) {
            this.callback.onDatasetsMerged();
        }

        return false;
    }

    @Override
    public final void onFailure(DataStorageException e) {
        // An expired session is refreshed and the sync retried once
        if (e.getCause() instanceof NotAuthorizedException && !this.retried) {
            // The dataset is opened again by name rather than reusing the failed one, and it is
            // synchronized with this same callback.
            UserAuth.getInstance().fetchSession();
            // The retry reuses this callback, so a second authorization failure is reported.
            this.retried = true;
            this.owner.syncManager.openOrCreateDataset(this.datasetName).synchronize(this);
        } else {
            if (this.callback != null) {
                this.callback.onFailure(e);
            }
        }

    }
}
