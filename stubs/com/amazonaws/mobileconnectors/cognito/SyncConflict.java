// Stand-in for the AWS Cognito Sync conflict: the remote and local record of one key. The
// stand-in Dataset keeps one copy per dataset, so it never reports conflicts.
package com.amazonaws.mobileconnectors.cognito;

public class SyncConflict {
    private final Record remoteRecord;
    private final Record localRecord;

    SyncConflict(Record remoteRecord, Record localRecord) {
        this.remoteRecord = remoteRecord;
        this.localRecord = localRecord;
    }

    public String getKey() {
        return this.remoteRecord.getKey();
    }

    public Record getRemoteRecord() {
        return this.remoteRecord;
    }

    public Record getLocalRecord() {
        return this.localRecord;
    }

    /** The remote record, to be handed to Dataset.resolve. */
    public Record resolveWithRemoteRecord() {
        return this.remoteRecord;
    }
}
