/*
 * Volley HTTP stack that keeps the request handling of HurlStack but opens each connection through
 * an OkHttp URL factory, so requests travel over OkHttp.
 */
package com.wellerex.ridar.Classes;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OkHttpStack extends HurlStack {

    private final OkUrlFactory okUrlFactory;

    public OkHttpStack() {
        // The public constructor creates its own OkHttpClient; the constructor taking a client is
        // private.
        this(new OkHttpClient());
    }

    private OkHttpStack(OkHttpClient okHttpClient) {
        this.okUrlFactory = new OkUrlFactory(okHttpClient);
    }

    @Override
    protected final HttpURLConnection createConnection(URL url) throws IOException {
        return this.okUrlFactory.open(url);
    }
}
