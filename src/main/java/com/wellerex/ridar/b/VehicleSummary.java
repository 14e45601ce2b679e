package com.wellerex.ridar.b;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.cognito.Dataset;

/**
 * Per-vehicle totals: the last ride plus a running detection count.
 */
public final class VehicleSummary {


	private RideSummary lastRide = new RideSummary();
	private int totalDetections;

	public VehicleSummary(){};

	public VehicleSummary(Dataset dataset){
		// A missing value and "0" are treated alike. Other non-numeric text throws.
		if (dataset.get("globalTotalDetections") != null && !dataset.get("globalTotalDetections").equals("0")) {
			this.totalDetections = Integer.parseInt(dataset.get("globalTotalDetections"));
		} else {
			this.totalDetections = 0;
		}
	}

	public final void toDataset(Dataset dataset){
		VehicleSummary oldSummary = new VehicleSummary(dataset);
		// Keep the local count if it is at least the stored one, otherwise add it to the stored count
		int new_detections = 0;
		// For example, local 5 and stored 3 gives 5, local 3 and stored 3 gives 3, while local 2
		// and stored 3 gives 5.
		if (this.totalDetections >= oldSummary.totalDetections) {
			new_detections = this.totalDetections;
		} else {
			new_detections = this.totalDetections + oldSummary.totalDetections;
		}

		dataset.put("globalTotalDetections", Long.toString(new_detections));
	}

	/**
	 * Uses ride as the new last ride and adds its detections to the previous total. Neither
	 * argument may be null.
	 */
	public static VehicleSummary modelTripSummaryVehicleTemp(RideSummary ride, VehicleSummary previousSummary) {
		VehicleSummary modeledSummary = new VehicleSummary();
		modeledSummary.setLastRide(ride);
		modeledSummary.setTotalDetections(ride.getTotalDetections() + previousSummary.getTotalDetections());
		return modeledSummary;
	}

    public final Bundle classToBundle() {
        Bundle b = new Bundle();
        b.putBundle("SummaryVehicleLastRide", lastRide.classToBundle());
        b.putInt("SummaryVehicleTotalDetections", totalDetections);
        return b;
    }

    public final void bundleToClass(Bundle b) {
        if (b != null) {
            // A missing sub-bundle makes lastRide.bundleToClass throw, because RideSummary does
            // not check for null.
            this.lastRide.bundleToClass(b.getBundle("SummaryVehicleLastRide"));
            this.totalDetections = b.getInt("SummaryVehicleTotalDetections", 0);
        }
    }

	public final RideSummary getLastRide() {
		return lastRide;
	}

	public final void setLastRide(RideSummary lastRide) {
		this.lastRide = lastRide;
	}

	public final int getTotalDetections() {
		return totalDetections;
	}

	public final void setTotalDetections(int totalDetections) {
		this.totalDetections = totalDetections;
	}


}
