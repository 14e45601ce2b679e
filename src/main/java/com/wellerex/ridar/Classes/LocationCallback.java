/*
 * Callback that receives each new Location update.
 */
package com.wellerex.ridar.Classes;

import android.location.Location;

public interface LocationCallback {
	void onLocationUpdate(Location location);
}
