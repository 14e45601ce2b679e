/*
 * Feeds ride summaries to the profile screen's RecyclerView, inflating one item_list_rides row per
 * ride and binding it through RideViewHolder with the current mile setting from CloudSyncManager.
 */
package com.wellerex.ridar.permissions;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.RideSummary;

import java.util.List;

public final class RidesAdapter extends RecyclerView.Adapter {
    private static final String[] months = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Time parts that RideViewHolder.bind writes for the row being bound; they hold the last bound
     * ride only.
     */
    int hours;
    int minutes;
    int seconds;
    int totalSeconds;
    private List<RideSummary> rides;

    public RidesAdapter(List<RideSummary> rides) {
        this.rides = rides;
    }

    /**
     * Copies into the list given at construction instead of swapping references, then redraws
     * every row. targetData must not be that same list, since clearing first would empty it before
     * the copy.
     */
    public final void replaceRides(List<RideSummary> targetData) {
        rides.clear();
        rides.addAll(targetData);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return rides.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_rides, parent, false);

        return new RideViewHolder(this, view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RideViewHolder rideViewHolder = (RideViewHolder) holder;
        RideSummary rideSummary = rides.get(position);
        // The unit flag is read at each bind, so a change of units shows on rows only as they are
        // rebound.
        rideViewHolder.bind(rideSummary, CloudSyncManager.getInstance().usesMiles());
    }
}
