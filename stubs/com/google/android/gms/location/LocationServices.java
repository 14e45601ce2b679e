// Stand-in for Google Play services' LocationServices: API, the Api an API client is built with
// for fused location, and FusedLocationApi, the fused location provider (see
// FusedLocationProviderApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
