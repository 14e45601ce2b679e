// Stand-in for Google Play services' Api (com.google.android.gms.common.api.Api): names one
// service an API client is built for (e.g. location services, LocationServices.API).
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
