// Stand-in for Google Play services' LocationServices: FusedLocationApi, the fused location
// provider (see FusedLocationProviderApi; the API constant is g.a).
package com.google.android.gms.location;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
