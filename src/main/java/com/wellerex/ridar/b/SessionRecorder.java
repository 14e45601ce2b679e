package com.wellerex.ridar.b;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every accepted fix of one ride session, in the order they came.
 */
public final class SessionRecorder {

    /**
     * Only set here, never read.
     */
    private String id;
    /**
     * Grows by one per fix for the whole session, with no limit and no duplicate check.
     */
    private final List<LocationUpdate> readings = new ArrayList<>();

    public final void setId(String id) {
        this.id = id;
    }

    public final void updateAll(float accuracy, float heading, double latitude, double longitude, float speed, long time) {
        // A new object per fix, so stored readings never share state.
        LocationUpdate reading = new LocationUpdate();
        reading.updateAll(accuracy, heading, latitude, longitude, speed, time);
        readings.add(reading);
    }
}
