/*
 * Keeps the latest position fix in mutable fields, filled together by updateAll or one at a time
 * by setters, and turns it into a keyed map or a JSON string under a given user id. The map adds a
 * geohash of the coordinates alongside the raw values.
 */
package com.wellerex.ridar.b;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public final class LocationUpdate {

	private float heading;

	private double latitude;
	private double longitude;
	private float speed;
	private long timestamp;

	private long orderby;

	private float accuracy;

    /**
     * Accuracy and orderby are not written; the timestamp goes out under updateTime, and the
     * location key holds the geohash built from the current latitude and longitude.
     */
    public final Map<String, Object> toMap(final String userId) {
        final Map<String, Object> result = new HashMap<>();
        result.put("id",userId);
        result.put("location",getLocation());
        result.put("heading",heading);
        result.put("latitude",latitude);
        result.put("longitude",longitude);
        result.put("speed",speed);
        result.put("updateTime",timestamp);
        return result;
    }

    public final String toJson(final String userId) {
        // Gson serializes the map from toMap, so key order in the JSON follows HashMap iteration
        // and is not fixed.
        final Gson gson = new GsonBuilder().create();
        return gson.toJson(toMap(userId));
    }

    // Geohash of the position with 9 characters of precision
    private String getLocation() {
        return ch.hsr.geohash.GeoHash.geoHashStringWithCharacterPrecision(latitude,longitude,9);
    }

    /**
     * Sets every field but orderby in one call, so a map built afterwards reflects a single fix.
     */
    public final void updateAll(final float accuracy,final float heading,final double latitude,final double longitude,final float speed,final long timestamp){
        this.accuracy = accuracy;
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
		this.timestamp = timestamp;
    }

	public final float getAccuracy() {
		return accuracy;
	}

	public final void setAccuracy(final float accuracy) {
		this.accuracy = accuracy;
	}

	public final float getHeading() {
		return heading;
	}

	public final void setHeading(final float heading) {
		this.heading = heading;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(final float latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(final float longitude) {
		this.longitude = longitude;
	}

	public final float getSpeed() {
		return speed;
	}

	public final void setSpeed(final float speed) {
		this.speed = speed;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(final long timestamp) {
		this.timestamp = timestamp;
	}


}
