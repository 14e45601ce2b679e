// Stand-in for Google Play services' GoogleApiClient.Builder (obfuscated name j): a(Api) addApi,
// a(k) addConnectionCallbacks, a(l) addOnConnectionFailedListener, b() build.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class j {

    private final Context context;
    private final List<k> connectionCallbacks = new ArrayList<>();

    public j(Context context) {
        this.context = context;
    }

    /** Location services, the one API the callers add, needs no setup here. */
    public j a(Api api) {
        return this;
    }

    public j a(k callbacks) {
        connectionCallbacks.add(callbacks);
        return this;
    }

    /** Connecting cannot fail in this stand-in, so the listener is never called. */
    public j a(l listener) {
        return this;
    }

    public i b() {
        return new i(context, connectionCallbacks);
    }
}
