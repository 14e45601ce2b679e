/*
 * Volley success callback for VolleyClient requests: casts the response to JSONObject, logs it
 * under the shared tag and forwards it to the client's ResultListener.
 */
package com.wellerex.ridar.Classes;

import android.util.Log;

import org.json.JSONObject;

final class ResponseListener implements com.android.volley.Response.Listener {
    private VolleyClient client;

    ResponseListener(VolleyClient client) {
        this.client = client;
    }

    @Override
    public final void onResponse(Object o) {
        JSONObject jObject = (JSONObject) o;
        Log.i(VolleyClient.TAG, jObject.toString());
        client.listener.onResult(jObject);
    }
}
