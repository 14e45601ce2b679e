package com.wellerex.ridar.Classes;

import org.json.JSONObject;

/**
 * POST request whose body is sent with an application/json content type.
 */
final class JsonPostRequest extends com.android.volley.a.j {
    JsonPostRequest(VolleyClient client, int method, String url, JSONObject body, com.android.volley.q listener, com.android.volley.p errorListener) {
        // The method argument is ignored; 1 is always passed up.
        super(1, url, body, listener, errorListener);
    }

    @Override
    public final String n() {
        return "application/json";
    }
}
