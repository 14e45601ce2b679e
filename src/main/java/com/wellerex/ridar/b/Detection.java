package com.wellerex.ridar.b;

/**
 * One detection in a car's notifications message. The message is a JSON list of these, e.g.
 * [{"angle":45.0,"distance":0.12,"riderId":"rider-1","notificationTime":1700000000000,"validity":30}]
 */
public class Detection {
    /** Angle of the other rider relative to this car's heading, in degrees. */
    private double angle;
    /** Distance to the other rider, in km. */
    private double distance;
    private String riderId;
    /** When the detection was sent, in ms since the epoch. */
    private long notificationTime;
    /** How long the detection stays valid, in seconds. */
    private int validity;

    public double getAngle() {
        return angle;
    }

    public double getDistance() {
        return distance;
    }

    public String getRiderId() {
        return riderId;
    }

    /**
     * With validity, the expiry is notificationTime + validity * 1000. E.g. 1700000000000 + 30 s
     * gives 1700000030000.
     */
    public long getNotificationTime() {
        return notificationTime;
    }

    public int getValidity() {
        return validity;
    }
}
