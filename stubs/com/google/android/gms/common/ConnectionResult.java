// Stand-in for Google Play services' ConnectionResult: the outcome of an API client's failed
// connection attempt, as handed to GoogleApiClient.OnConnectionFailedListener.
// The stand-in client never fails, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
