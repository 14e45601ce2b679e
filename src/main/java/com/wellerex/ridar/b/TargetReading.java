/*
 * Describes one target reading as a bearing, a distance and a reference string, plus a public
 * distanceRadios array, with a copy constructor for duplicating readings.
 */
package com.wellerex.ridar.b;

public final class TargetReading {

    private double bearing;
    private double distance;
    private String motoReference;

    public TargetReading(){};

    public TargetReading(double bearing, double distance, String motoReference){
        this.bearing = bearing;
        this.distance = distance;
        this.motoReference = motoReference;
    }

    /**
     * The copy shares in's distanceRadios array rather than cloning it, so element changes made
     * through either reading show in both.
     */
    public TargetReading(TargetReading in){
        this.bearing = in.bearing;
        this.distance = in.distance;
        this.motoReference = in.motoReference;
        this.distanceRadios = in.distanceRadios;
    }

    public final void setBearing(double bearing){
        this.bearing = bearing;
    }

    public final void setDistance(double distance){
        this.distance = distance;
    }

    public final void setMotoReference(String motoReference){
        this.motoReference = motoReference;
    }

    public final double getBearing(){
        return bearing;
    }
    public final double getDistance(){
        return distance;
    }
    public final String getMotoReference(){
        return motoReference;
    }

    public int[] distanceRadios;
}
