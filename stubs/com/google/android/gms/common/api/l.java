// Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener (obfuscated
// name l): a(ConnectionResult) is onConnectionFailed.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface l {

    void a(ConnectionResult result);
}
