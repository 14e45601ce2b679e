// Stand-in for Google Play services' GoogleApiClient (obfuscated name i): b() connect, d()
// isConnected. Connecting needs no Play services here: the client connects on the main looper and
// then reports onConnected (k.a(Bundle)) to the registered callbacks, as the real client does
// asynchronously.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class i {

    private final Context context;
    private final List<k> connectionCallbacks;
    private boolean connecting;
    private boolean connected;

    i(Context context, List<k> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = new ArrayList<>(connectionCallbacks);
    }

    public Context getContext() {
        return context;
    }

    /** connect() */
    public void b() {
        if (connecting || connected) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                connected = true;
                for (k callbacks : connectionCallbacks) {
                    callbacks.a((Bundle) null);
                }
            }
        });
    }

    /** isConnected() */
    public boolean d() {
        return connected;
    }
}
