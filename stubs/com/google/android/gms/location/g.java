// Stand-in for Google Play services' LocationServices under its obfuscated name g: a is
// LocationServices.API, the Api an API client is built with for fused location.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class g {

    public static final Api a = new Api("LocationServices.API");
}
