// Stand-in for Google Play services' ConnectionResult: the outcome of an API client's failed
// connection attempt, as handed to GoogleApiClient.OnConnectionFailedListener
// (com.google.android.gms.common.api.l).
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
