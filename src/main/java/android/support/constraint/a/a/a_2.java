package android.support.constraint.a.a;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The Volley request queue factory.
 */
public final class a_2 {

    private static final String VOLLEY_CACHE_DIR = "volley";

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
}
