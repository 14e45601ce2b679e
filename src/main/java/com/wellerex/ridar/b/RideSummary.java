/*
 * Accumulates one ride's totals (distance in kilometres, ride time in seconds and a detection
 * count) while it runs, then endSummary stamps the end time and derives the average speed. The
 * values move through three formats, each with its own keys and vehicle encoding: a Cognito
 * Dataset of strings, a string map that toJson also serializes, and an Android Bundle. Summaries
 * sort by end time.
 */
package com.wellerex.ridar.b;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class RideSummary implements Comparable<RideSummary> {

	private float avgSpeed = 0.f;
	private long startTime;
	private long endTime;
	private int totalDetections = 0;
	private float totalDistanceKM = 0.0f;
	private long totalRideTime = 0;

	/**
	 * A null vehicle, for example after the no-argument constructor or bundleToClass, which never
	 * set it, counts as a car.
	 */
	public final boolean isCycle() {
    	return ("0".equals(this.vehicle) || "cycle".equals(this.vehicle));
	}

	/**
	 * Maps the code "0" to "cycle" and any other code to "car"; the argument is read, not the
	 * field, and a null argument throws.
	 */
	public final String getVehicleString(String vehicle) {
		if (vehicle.equals("0")) {
			return "cycle";
		} else {
			return "car";
		}
	}

	/**
	 * Holds "cycle" or "car" after the Dataset constructor but the raw code "0" or "1" after the
	 * map constructor; isCycle accepts both forms.
	 */
	private String vehicle;

	public RideSummary(){
		this.startTime = System.currentTimeMillis();
	};

	public RideSummary(Dataset dataset){
		// Fields load only when avgSpeed is present; the other three totals are then expected too,
		// since their parse errors are not caught. A missing vehicle throws inside
		// getVehicleString and is caught, leaving vehicle null.
		if (dataset.get("avgSpeed") != null) {
			this.avgSpeed = Float.parseFloat(dataset.get("avgSpeed"));
			this.totalDetections = Integer.parseInt(dataset.get("totalDetections"));
			this.totalDistanceKM = Float.parseFloat(dataset.get("totalDistance"));
			this.totalRideTime = Long.parseLong(dataset.get("totalRideTime"));
			try {
				this.vehicle = getVehicleString(dataset.get("vehicle"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// startTime is set before endTime is parsed, so a missing endTime keeps the loaded
			// start and leaves the end at zero.
			if (dataset.get("startTime") != null) {
				try {
					String startTime = dataset.get("startTime");
					String endTime = dataset.get("endTime");

					this.startTime = getTimestamp(startTime);
					this.endTime = getTimestamp(endTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void toDataset(Dataset dataset) {

		RideSummary oldSummary = new RideSummary(dataset);

		// Writes the four totals and a vehicle code, "0" for cycle and "1" otherwise; start and
		// end times are not written here.
		dataset.put("totalDetections", Long.toString(this.totalDetections));
		dataset.put("totalDistance", Float.toString(this.totalDistanceKM));
		dataset.put("totalRideTime", Long.toString(this.totalRideTime));
		dataset.put("avgSpeed", Float.toString(this.avgSpeed));
		if (isCycle()) {
			dataset.put("vehicle", "0");
		} else {
			dataset.put("vehicle", "1");
		}
	}

	public RideSummary(Map<String, String> map) {
		this.avgSpeed = Float.parseFloat(map.get("avgSpeed"));
		this.totalDetections = Integer.parseInt(map.get("totalDetections"));
		this.totalDistanceKM = Float.parseFloat(map.get("totalDistance"));
		this.totalRideTime = Long.parseLong(map.get("totalRideTime"));
		this.vehicle = map.get("vehicle");
		if (map.get("startTime") != null) {
			try {
				String startTime = map.get("startTime");
				String endTime = map.get("endTime");

				this.startTime = getTimestamp(startTime);
				this.endTime = getTimestamp(endTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parsing through double accepts decimal or exponent forms and truncates them, for example
	 * "1.7E12" gives 1700000000000; whole millisecond values up to 2^53 convert exactly.
	 */
	private long getTimestamp(String timestamp) {
		return (long)(Double.parseDouble(timestamp));
	}

	public final Map<String, String> toMap() {
		final Map<String, String> map = new HashMap<>();
		map.put("avgSpeed", Float.toString(this.avgSpeed));
		map.put("totalDetections", Long.toString(this.totalDetections));
		map.put("totalDistance", Float.toString(this.totalDistanceKM));
		map.put("totalRideTime", Long.toString(this.totalRideTime));
		if (isCycle()) {
			map.put("vehicle", "0");
		} else {
			map.put("vehicle", "1");
		}
		// Times are written as plain long strings, which getTimestamp in the map constructor reads
		// back unchanged.
		map.put("startTime", Long.toString(this.startTime));
		map.put("endTime", Long.toString(this.endTime));

		return map;
	}

	public final String toJson() {
		final Gson gson = new GsonBuilder().create();
		return gson.toJson(toMap());
	}

	public final void updateDistance(float incrementKM){
		this.totalDistanceKM += incrementKM;
	}

	public final void updateTime(long incrementSecs) {
		this.totalRideTime += incrementSecs;
	}

	public final void updateDetections() {
		this.totalDetections += 1;
	}

	public final void endSummary() {
		this.endTime = System.currentTimeMillis();
		// Ride time is in seconds, so scaling by 3600 gives km/h: 10 km over 1800 s gives 20. A
		// ride time of zero yields 0 instead of a division by zero.
		this.avgSpeed = (this.totalRideTime == 0) ? (0.f) : (3600.f * this.totalDistanceKM / this.totalRideTime);
	}

	/**
	 * Vehicle is not stored in the bundle, so bundleToClass leaves that field as it was.
	 */
	public final Bundle classToBundle() {
		Bundle b = new Bundle();
		b.putFloat("RideSummaryAvgSpeed", this.avgSpeed);
		b.putFloat("RideSummaryTotalDistance", this.totalDistanceKM);
		b.putInt("RideSummaryTotalDetections", this.totalDetections);
		b.putLong("RideSummaryStartTime", this.startTime);
		b.putLong("RideSummaryEndTime", this.endTime);
		b.putLong("RideSummaryTotalRideTime", this.totalRideTime);
		return b;
	}

	/**
	 * Absent keys reset each field to zero; b must not be null.
	 */
	public final void bundleToClass(Bundle b) {
		this.avgSpeed = b.getFloat("RideSummaryAvgSpeed", 0.0f);
		this.totalDistanceKM = b.getFloat("RideSummaryTotalDistance", 0.0f);
		this.totalDetections = b.getInt("RideSummaryTotalDetections", 0);
		this.startTime = b.getLong("RideSummaryStartTime", 0);
		this.endTime = b.getLong("RideSummaryEndTime", 0);
		this.totalRideTime = b.getLong("RideSummaryTotalRideTime", 0);
	}

	public final float getAvgSpeed() {
		return avgSpeed;
	}

	public final void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public final int getTotalDetections() {
		return totalDetections;
	}

	public final void setTotalDetections(int totalDetections) {
		this.totalDetections = totalDetections;
	}

	public final float getTotalDistanceKM() {
		return totalDistanceKM;
	}

	public final void setTotalDistanceKM(float totalDistanceKM) {
		this.totalDistanceKM = totalDistanceKM;
	}

	public final long getTotalRideTime() {
		return totalRideTime;
	}

	public final void setTotalRideTime(long totalRideTime) {
		this.totalRideTime = totalRideTime;
	}

	public final String getVehicle() {
		return vehicle;
	}

	public final void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	/**
	 * endTime is in milliseconds, as endSummary stores it.
	 */
	public final Date getDateEndTime(){
		return new Date(getEndTime());
	}

	@Override
	public final int compareTo(RideSummary other) {
		return (this.getDateEndTime().compareTo(other.getDateEndTime()));
	}




}
