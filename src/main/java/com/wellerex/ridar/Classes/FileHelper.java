/*
 * Handles image files: copying or base64-decoding data into private app storage, resolving a
 * content URI to a file path, and shrinking images to a maximum side length. compressImage does
 * the work synchronously. compressInBackground runs it through CompressTask and reports through
 * the ImageCallback given to setCallback. Failures show up as false or null return values rather
 * than exceptions.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {
    ImageCallback callback;
    private Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the file into a private app file named destinationPath, replacing any existing one.
     * openFileOutput takes a plain name, so a name with path separators fails and returns false
     * like any other I/O error.
     */
    public final boolean copyFileTo(File sourceFile, String destinationPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(sourceFile);
            os = context.openFileOutput(destinationPath, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = is.read(buffer);
                if (length <= 0) {
                    break;
                }
                os.write(buffer, 0, length);
            }
            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(is, os);
            return false;
        }
    }

    /**
     * A null string writes nothing and still returns true. Malformed base64 makes decode throw
     * after the file was opened, which takes the failure path.
     */
    public final boolean saveBase64(String base64, String destinationPath) {
        if (base64 != null) {
            FileOutputStream os = null;
            try {
                os = context.openFileOutput(destinationPath, Context.MODE_PRIVATE);
                os.write(Base64.decode(base64, Base64.DEFAULT));
                os.flush();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
                // No partial or empty file is left behind.
                closeQuietly(os);
                context.deleteFile(destinationPath);
                return false;
            }
        }
        return true;
    }

    /**
     * The query runs on the calling thread, because loadInBackground is called directly; only the
     * first row is read.
     */
    public final String getPathFromUri(Uri contentUri) {
        String result = null;
        // Reads the legacy _data column, which holds a filesystem path for the content item. No
        // cursor, no such column or no row gives null.
        Cursor cursor = new android.support.v4.content.CursorLoader(context, contentUri, new String[]{"_data"}, null, null, null).loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndex("_data");
            if (column_index >= 0 && cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns at once; the result arrives later on the main thread through callback, so
     * setCallback must be called first.
     */
    public final void compressInBackground(FileSlice fileSlice) {
        new CompressTask(this).execute(new FileSlice[]{fileSlice});
    }

    /**
     * Writes a JPEG copy whose longer side is at most maxSize, keeping the aspect ratio; images
     * that already fit keep their size. Returns the new temporary file, or null on failure.
     */
    public final File compressImage(File imageFile, int maxSize) {
        InputStream is = null;
        OutputStream fos = null;
        File outputFile = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(imageFile);
            BitmapFactory.decodeStream(inputStream, null, o);
            int originalHeight = o.outHeight;
            int originalWidth = o.outWidth;
            closeQuietly(inputStream);
            int targetHeight;
            int targetWidth;
            int targetDensity;
            int sourceDensity;
            // Fit the longer side into maxSize
            if (originalHeight > originalWidth) {
                if (originalHeight > maxSize) {
                    targetHeight = maxSize;
                    targetWidth = originalWidth * maxSize / originalHeight;
                } else {
                    targetHeight = originalHeight;
                    targetWidth = originalWidth;
                }
                targetDensity = targetHeight;
                sourceDensity = originalHeight;
            } else if (originalWidth > originalHeight) {
                // Example: 4000x3000 with maxSize 1000 gives 1000x750, target density 1000 and
                // source density 4000. The densities are the longer side after and before, so
                // their ratio is the scale factor.
                if (originalWidth > maxSize) {
                    targetWidth = maxSize;
                    targetHeight = originalHeight * maxSize / originalWidth;
                } else {
                    targetWidth = originalWidth;
                    targetHeight = originalHeight;
                }
                targetDensity = targetWidth;
                sourceDensity = originalWidth;
            } else {
                // Square images, like the others, keep their size when it already fits.
                targetHeight = Math.min(originalHeight, maxSize);
                targetWidth = targetHeight;
                targetDensity = targetHeight;
                sourceDensity = originalHeight;
            }
            // Doubles the sample size while both halved dimensions stay above target, so the
            // sampled decode is never smaller than the target. In the example the halves are 2000
            // and 1500; 1500/2 = 750 is not above 750, so it stops at 2.
            int inSampleSize = 1;
            if (originalHeight > targetHeight || originalWidth > targetWidth) {
                int halfHeight = originalHeight / 2;
                int halfWidth = originalWidth / 2;
                while (halfHeight / inSampleSize > targetHeight && halfWidth / inSampleSize > targetWidth) {
                    inSampleSize <<= 1;
                }
            }
            o.inSampleSize = inSampleSize;
            o.inJustDecodeBounds = false;
            o.inScaled = true;
            o.inDensity = sourceDensity;
            // Density scaling is applied after sampling, so the target density is multiplied by
            // inSampleSize: 2000 over 4000 halves the 2000x1500 sampled bitmap to 1000x750.
            o.inTargetDensity = o.inSampleSize * targetDensity;
            outputFile = File.createTempFile("compressed_profile_photo", null);
            is = new FileInputStream(imageFile);
            fos = new FileOutputStream(outputFile);
            // If the full decode fails, decodeStream returns null, and the resulting exception
            // takes the failure path below.
            BitmapFactory.decodeStream(is, null, o).compress(Bitmap.CompressFormat.JPEG, 100, fos);
            closeQuietly(is, fos);
            return outputFile;
        } catch (Exception e) {
            // Any failure, including an unreadable image, returns null instead of throwing, and
            // leaves no open stream or temporary file.
            closeQuietly(is, fos);
            if (outputFile != null) {
                outputFile.delete();
            }
            return null;
        }
    }

    /**
     * Close errors are ignored, so cleanup cannot replace the original failure.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
    }

    public final void setCallback(ImageCallback callback) {
        this.callback = callback;
    }
}
