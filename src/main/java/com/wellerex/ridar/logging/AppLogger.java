package com.wellerex.ridar.logging;

import android.util.Log;

import com.wellerex.ridar.ApplicationActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Debug log of a ride. Every message goes to logcat; detections, locations and readings are also
 * appended, one line each, to ride_log.txt in the app's files folder until close() is called.
 */
public final class AppLogger {

    private static final String TAG = "AppLogger";
    private static final String LOG_FILE = "ride_log.txt";

    public static String detectionPrefix = "detection: ";

    private static Writer writer;

    private AppLogger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void saveDetection(String message) {
        debug(message);
        // Detections are written without a prefix; detectionPrefix is not added here.
        append(message);
    }

    public static void logLocation(String message) {
        debug("location: " + message);
        append("location: " + message);
    }

    public static void logReading(String message) {
        debug("reading: " + message);
        append("reading: " + message);
    }

    /**
     * Closes the log file; the next line written opens it again.
     */
    public static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.e(TAG, "Could not close the log file", e);
            }
            // Cleared even when close fails, so the next append opens a fresh writer.
            writer = null;
        }
    }

    /**
     * Shares its lock with close(), so a line is never written to a writer being closed.
     */
    private static synchronized void append(String line) {
        try {
            if (writer == null) {
                // Needs ApplicationActivity.onCreate to have run.
                File file = new File(ApplicationActivity.getInstance().getFilesDir(), LOG_FILE);
                // Append mode: the file keeps growing across rides and launches.
                writer = new FileWriter(file, true);
            }
            writer.write(line);
            writer.write("\n");
            // Flushed after each line so the written lines reach the file even if the process
            // dies.
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "Could not write the log file", e);
        }
    }
}
