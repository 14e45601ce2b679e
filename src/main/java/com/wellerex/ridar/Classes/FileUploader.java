/*
 * Uploads a local file as a Base64 text record. Once the settings dataset has synced, it reads the
 * whole file, puts the encoded text under the record key and synchronizes again to push it. The
 * owner argument is not kept, and every notice other than success is ignored.
 */
package com.wellerex.ridar.Classes;

import android.util.Base64;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

final class FileUploader implements DatasetCallback {
    private File file;
    private String key;

    FileUploader(CloudSyncManager owner, File file, String key) {
        this.file = file;
        this.key = key;
    }

    @Override
    public final void onSuccess(Dataset dataset, List<Record> records) {
        // The buffer is sized from the file length cast to int, so it assumes a file smaller than
        // 2 GiB.
        byte[] bytes = new byte[(int) this.file.length()];

        // The stream is closed on every path.
        try (FileInputStream fileStream = new FileInputStream(this.file)) {
            // Reads until the buffer is full, as a single read may fill only part of it.
            new DataInputStream(fileStream).readFully(bytes);
            // With Base64.DEFAULT the encoded text is split into lines, and a decoder reading this
            // record must accept the line breaks.
            dataset.put(this.key, Base64.encodeToString(bytes, Base64.DEFAULT));
        } catch (IOException e) {
            // A read error leaves the record unchanged, because put is skipped.
            e.printStackTrace();
        }

        // Runs even when reading failed, and in that case it pushes no new value for this key.
        dataset.synchronize(new FileUploadCallback(this));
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
