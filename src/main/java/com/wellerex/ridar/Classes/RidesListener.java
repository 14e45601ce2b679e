/*
 * Receives every ride decoded from the "rides" dataset after RidesLoader handles a sync.
 */
package com.wellerex.ridar.Classes;

import com.wellerex.ridar.b.RideSummary;

import java.util.List;

public interface RidesListener {
    void onRidesLoaded(List<RideSummary> rides);
}
