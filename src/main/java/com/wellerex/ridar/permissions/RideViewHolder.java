/*
 * Binds one ride summary to a row of the rides list: the ride time as hours, minutes and seconds,
 * a car or motorcycle icon, the detection count, and average speed and distance in kilometres or
 * miles. RidesAdapter creates each holder with a reference to itself and calls bind with the unit
 * flag it reads at bind time. bind writes its time parts into the adapter's fields, which every
 * holder shares and each bind overwrites.
 */
package com.wellerex.ridar.permissions;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellerex.ridar.android.R;
import com.wellerex.ridar.b.RideSummary;

public final class RideViewHolder extends RecyclerView.ViewHolder {
    /**
     * Adapter whose hour, minute and second fields bind fills while splitting the ride time.
     */
    private RidesAdapter adapter;
    private ImageView vehicleIcon;
    private TextView hoursText;
    private TextView hoursUnitText;
    private TextView minutesText;
    private TextView secondsText;
    private TextView ridarsText;
    private TextView speedText;
    private TextView distanceText;
    private TextView speedUnitText;
    private TextView distanceUnitText;
    private LinearLayout titleLayout;

    public RideViewHolder(RidesAdapter ridesAdapter, View itemView) {
        super(itemView);

        adapter = ridesAdapter;

        titleLayout = (LinearLayout)itemView.findViewById(R.id.llListRideTitle);

        vehicleIcon = (ImageView)itemView.findViewById(R.id.ivListRidesCarMoto);
        hoursText = (TextView)itemView.findViewById(R.id.tvListRidesTimeHR);
        hoursUnitText = (TextView)itemView.findViewById(R.id.tvListRidesTimeUnitHR);
        minutesText = (TextView)itemView.findViewById(R.id.tvListRidesTimeMIN);
        secondsText = (TextView)itemView.findViewById(R.id.tvListRidesTimeSEC);
        ridarsText = (TextView)itemView.findViewById(R.id.tvListRidesRidars);
        speedText = (TextView)itemView.findViewById(R.id.tvListRidesSpeed);
        distanceText = (TextView)itemView.findViewById(R.id.tvListRidesDistance);
        speedUnitText = (TextView)itemView.findViewById(R.id.tvListRidesSpeedUnit);
        distanceUnitText = (TextView)itemView.findViewById(R.id.tvListRidesDistanceUnit);

        itemView.findViewById(R.id.tvListRidesSummaryMonth);
        itemView.findViewById(R.id.tvListRidesTimeSummary);
        itemView.findViewById(R.id.tvListRidesRidarsSummary);
        itemView.findViewById(R.id.tvListRidesDistanceSummary);
        itemView.findViewById(R.id.tvListRidesDistanceUnitSummary);
    }

    public final void bind(RideSummary ride, boolean isMiles) {
        ride.getStartTime();
        titleLayout.setVisibility(View.GONE);

        // The cast to int drops any fraction of a second. Example: 3725 seconds gives seconds 5,
        // minutes 62 % 60 = 2 and hours 1, shown as 01, 02 and 05. Hours are taken modulo 24, so
        // they stay within 0 to 23.
        adapter.totalSeconds = (int) ride.getTotalRideTime();
        adapter.seconds = adapter.totalSeconds % 60;
        adapter.minutes = adapter.totalSeconds / 60 % 60;
        adapter.hours = adapter.totalSeconds / 60 / 60 % 24;
        // The hours field and its unit are hidden for rides under an hour. They must be shown
        // again here, because a recycled row keeps the visibility left by its last ride.
        if (adapter.hours > 0) {
            hoursText.setVisibility(View.VISIBLE);
            hoursUnitText.setVisibility(View.VISIBLE);
            hoursText.setText(String.format("%02d", adapter.hours));
        }
        else {
            hoursText.setVisibility(View.GONE);
            hoursUnitText.setVisibility(View.GONE);
        }
        minutesText.setText(String.format("%02d", adapter.minutes));
        secondsText.setText(String.format("%02d", adapter.seconds));

        if (ride.isCycle()) {
            vehicleIcon.setImageResource(R.drawable.icon_rides_moto);
        }
        else {
            vehicleIcon.setImageResource(R.drawable.icon_rides_car);
        }

        ridarsText.setText(String.valueOf(ride.getTotalDetections()));
        // 0.621371 converts kilometres to miles: 10 km shows as 6.21 MI, and an average of 40
        // shows as 24.9 MPH. String.format uses the default locale, so the decimal separator
        // follows the device setting.
        if (isMiles) {
            speedText.setText(String.format("%.1f", ride.getAvgSpeed() * 0.621371f));
            distanceText.setText(String.format("%.2f", ride.getTotalDistanceKM() * 0.621371f));
            speedUnitText.setText("MPH");
            distanceUnitText.setText("MI");
        }
        else {
            speedText.setText(String.format("%.1f", ride.getAvgSpeed()));
            distanceText.setText(String.format("%.2f", ride.getTotalDistanceKM()));
            speedUnitText.setText("KPH");
            distanceUnitText.setText("KM");
        }
    }
}
