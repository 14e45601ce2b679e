/*
 * Volley error callback for VolleyClient requests: logs the error under the shared tag and calls
 * onError on the client's ResultListener, without passing the error on.
 */
package com.wellerex.ridar.Classes;

import android.util.Log;

import com.android.volley.VolleyError;

final class ErrorListener implements com.android.volley.Response.ErrorListener {
    private VolleyClient client;

    ErrorListener(VolleyClient client) {
        this.client = client;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Log.i(VolleyClient.TAG, error.toString());
        client.listener.onError();
    }
}
