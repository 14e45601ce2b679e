/*
 * Result of a VolleyClient request: onResult gets the parsed JSON response, and onError is called
 * on any Volley error.
 */
package com.wellerex.ridar.Classes;

import org.json.JSONObject;

public interface ResultListener {
    void onError();

    void onResult(JSONObject res);
}
