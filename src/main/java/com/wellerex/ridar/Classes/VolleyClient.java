/*
 * Posts JSON bodies to a given URL through a Volley queue and delivers results to the creating
 * context, which must implement ResultListener. Every request carries a common tag, so cancelAll
 * can drop all pending ones at once.
 */
package com.wellerex.ridar.Classes;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public final class VolleyClient {
    private static int MAX_RETRIES = 3;
    static String TAG = "MYAPP";
    private static int TIMEOUT_MS = 5000;
    public static String verificationUrl = "https://api.app.example/purchases/google-verification/";
    ResultListener listener;
    private com.android.volley.RequestQueue queue;

    public VolleyClient(Context context) {
        queue = android.support.constraint.a.a.a_2.a(context, new OkHttpStack(), -1);
        listener = (ResultListener) context;
    }

    public final void verifyPurchase(Map<String, Object> body, String url) {
        com.android.volley.toolbox.JsonObjectRequest request = new JsonPostRequest(this, 1, url, new JSONObject(body), new ResponseListener(this), new ErrorListener(this));
        request.setTag((Object) "RIDAR VOLLEY");
        request.setShouldCache(false);
        // With a 1.0 backoff multiplier Volley doubles the timeout after each failure: up to four
        // attempts, at 5000, 10000, 20000 and 40000 ms.
        com.android.volley.DefaultRetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1.0f);
        request.setRetryPolicy(retryPolicy);

        queue.add(request);
    }

    public final void cancelAll() {
        if (queue != null) {
            queue.cancelAll("RIDAR VOLLEY");
            Log.i(TAG, "Cancel All Reqs");
        }
    }
}
