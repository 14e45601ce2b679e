// Stand-in for the AWS Cognito Sync dataset: string records per identity and dataset name, kept
// in this process for its lifetime (local copy and cloud copy are the same store here).
// synchronize pushes the records put since the last synchronize and calls back onSuccess on the
// calling thread with them.
package com.amazonaws.mobileconnectors.cognito;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dataset {

    public interface SyncCallback {

        void onSuccess(Dataset dataset, List<Record> updatedRecords);

        boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

        boolean onDatasetDeleted(Dataset dataset, String datasetName);

        boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

        void onFailure(DataStorageException dse);
    }

    /** The records of one dataset, and the keys put since its last synchronize. */
    private static final class Store {
        final Map<String, String> values = new LinkedHashMap<String, String>();
        final Set<String> pending = new LinkedHashSet<String>();
    }

    private static final Map<String, Store> STORES = new HashMap<String, Store>();

    private final Store store;

    Dataset(String identityId, String datasetName) {
        String id = identityId + "/" + datasetName;
        synchronized (STORES) {
            Store existing = STORES.get(id);
            if (existing == null) {
                existing = new Store();
                STORES.put(id, existing);
            }
            this.store = existing;
        }
    }

    /** The value under key, or null. */
    public String get(String key) {
        synchronized (this.store) {
            return this.store.values.get(key);
        }
    }

    public void put(String key, String value) {
        synchronized (this.store) {
            this.store.values.put(key, value);
            this.store.pending.add(key);
        }
    }

    /** A copy of all records as key to value. */
    public Map<String, String> getAll() {
        synchronized (this.store) {
            return new HashMap<String, String>(this.store.values);
        }
    }

    /** Stores the chosen records of conflicts, to be pushed with the next synchronize. */
    public void resolve(List<Record> remoteRecords) {
        for (Record record : remoteRecords) {
            put(record.getKey(), record.getValue());
        }
    }

    public void synchronize(SyncCallback callback) {
        List<Record> pushed = new ArrayList<Record>();
        synchronized (this.store) {
            for (String key : this.store.pending) {
                pushed.add(new Record(key, this.store.values.get(key)));
            }
            this.store.pending.clear();
        }
        // Calls back before returning, on the caller's thread; the SDK synchronizes in the
        // background and calls back from there.
        callback.onSuccess(this, pushed);
    }
}
