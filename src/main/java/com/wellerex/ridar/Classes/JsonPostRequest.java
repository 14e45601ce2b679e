/*
 * Volley JSON request always sent as method 1, Volley's POST, declaring a plain "application/json"
 * content type instead of Volley's default, which adds a charset.
 */
package com.wellerex.ridar.Classes;

import org.json.JSONObject;

final class JsonPostRequest extends com.android.volley.toolbox.JsonObjectRequest {
    JsonPostRequest(VolleyClient client, int method, String url, JSONObject body, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(1, url, body, listener, errorListener);
    }

    @Override
    public final String getBodyContentType() {
        return "application/json";
    }
}
