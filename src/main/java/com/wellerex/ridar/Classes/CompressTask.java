/*
 * Runs one image compression off the main thread for FileHelper and reports back through the
 * helper's ImageCallback. Only the first slice passed to execute is used. Its file and width go to
 * compressImage, and its width and update type are copied unchanged into the result slice.
 */
package com.wellerex.ridar.Classes;

import android.os.AsyncTask;

import java.io.File;

final class CompressTask extends AsyncTask {
    private FileHelper helper;

    CompressTask(FileHelper helper) {
        this.helper = helper;
    }

    @Override
    protected final Object doInBackground(Object[] fileSlices) {
        return compressInTask((FileSlice[]) fileSlices);
    }

    @Override
    protected final void onPostExecute(Object result) {
        FileSlice fileSlice = (FileSlice) result;
        super.onPostExecute(fileSlice);
        // A null slice comes from any exception, including an empty argument array; a null file
        // means compressImage itself failed. Both end in onFailure.
        if (fileSlice == null || fileSlice.file == null) {
            helper.callback.onFailure();
        } else {
            helper.callback.onCompressed(fileSlice.file, fileSlice.width, fileSlice.updateType);
        }
    }

    private FileSlice compressInTask(FileSlice... fileSlices) {
        try {
            // The slice width is passed as the maximum side length for compression.
            File compressed = helper.compressImage(fileSlices[0].file, fileSlices[0].width);
            return new FileSlice(compressed, fileSlices[0].width, fileSlices[0].updateType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
