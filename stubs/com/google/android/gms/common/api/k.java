// Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks (obfuscated name k):
// a(Bundle) is onConnected, a(int) is onConnectionSuspended.
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface k {

    void a(Bundle connectionHint);

    void a(int cause);
}
