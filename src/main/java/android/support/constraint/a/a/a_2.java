package android.support.constraint.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.location.ActivityRecognition;
import com.wellerex.ridar.ApplicationActivity;
import com.wellerex.ridar.Services.ActivityRecognitionService;

import java.io.File;

/**
 * App-wide helpers: the Volley request queue, the network check and the activity recognition
 * updates that start rides automatically.
 */
public final class a_2 {

    private static final String VOLLEY_CACHE_DIR = "volley";
    /** How often activity recognition reports, in ms. */
    private static final long DETECTION_INTERVAL_MS = 10000L;

    private a_2() {
    }

    /**
     * A started request queue that sends through the given stack and caches responses on disk in
     * the app's cache folder. maxDiskCacheBytes of -1 (or less) keeps the cache's default size.
     */
    public static RequestQueue a(Context context, HurlStack stack, int maxDiskCacheBytes) {
        File cacheDir = new File(context.getCacheDir(), VOLLEY_CACHE_DIR);
        DiskBasedCache cache;
        if (maxDiskCacheBytes <= -1) {
            cache = new DiskBasedCache(cacheDir);
        } else {
            cache = new DiskBasedCache(cacheDir, maxDiskCacheBytes);
        }
        Network network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(cache, network);
        queue.start();
        return queue;
    }

    /**
     * Whether a network is connected.
     */
    public static boolean g(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Starts activity recognition updates, delivered to ActivityRecognitionService.
     */
    public static void h(Context context) {
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(DETECTION_INTERVAL_MS, recognitionIntent(context));
    }

    /**
     * Stops the activity recognition updates started by h(Context).
     */
    public static void h() {
        Context context = ApplicationActivity.getInstance();
        ActivityRecognition.getClient(context).removeActivityUpdates(recognitionIntent(context));
    }

    // The same PendingIntent for request and removal, so removal finds the request.
    private static PendingIntent recognitionIntent(Context context) {
        Intent intent = new Intent(context, ActivityRecognitionService.class);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
