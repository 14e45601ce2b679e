// Stand-in for Google Play services' LocationRequest: a(long) setInterval, b(long)
// setFastestInterval, a(int) setPriority (100 is PRIORITY_HIGH_ACCURACY). FusedLocationApi asks the
// GPS provider for fixes every interval.
package com.google.android.gms.location;

public final class LocationRequest {

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    public LocationRequest() {
    }

    /** setInterval(millis) */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval(millis) */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** setPriority(priority) */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }
}
