/*
 * Pairs the latest car and cycle VehicleSummary, either of which may be null, and nests each one's
 * bundle inside a trip bundle.
 */
package com.wellerex.ridar.b;

import android.os.Bundle;

public final class TripSummary {

	private VehicleSummary car;

	private VehicleSummary cycle;

	public TripSummary(){
		car = null;
		cycle = null;
	}

	public TripSummary(VehicleSummary car, VehicleSummary cycle) {
		this.car = car;
		this.cycle = cycle;
	}

	public final VehicleSummary getCar() {
		return car;
	}

	public final void setCar(VehicleSummary car) {
		this.car = car;
	}

	public final VehicleSummary getCycle() {
		return cycle;
	}

	public final void setCycle(VehicleSummary cycle) {
		this.cycle = cycle;
	}

    /**
     * A null member is left out of the bundle, so a later bundleToClass keeps whatever that field
     * already held.
     */
    public final Bundle classToBundle() {
        Bundle b = new Bundle();
        if (car != null) {
			b.putBundle("TripSummaryLastRideCar", car.classToBundle());
		}
        if (cycle != null) {
			b.putBundle("TripSummaryLastRideCycle",cycle.classToBundle());
		}
        return b;
    }

    /**
     * A null bundle is ignored. Each present sub-bundle replaces its field with a freshly loaded
     * VehicleSummary, while a missing one leaves the field untouched.
     */
    public final void bundleToClass(Bundle b) {
        if (b != null) {
            if (b.getBundle("TripSummaryLastRideCar") != null) {
                this.car = new VehicleSummary();
                this.car.bundleToClass(b.getBundle("TripSummaryLastRideCar"));
            }
            if (b.getBundle("TripSummaryLastRideCycle") != null) {
                this.cycle = new VehicleSummary();
                this.cycle.bundleToClass(b.getBundle("TripSummaryLastRideCycle"));
            }
        }
    }

}
