/*
 * Click handler for the motorcycle ride button that starts ride type 1 on the hosting main
 * activity when both fine location and phone state permissions are granted, and otherwise asks the
 * fragment to request them.
 */
package com.wellerex.ridar.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.wellerex.ridar.ActivityMain;

final class MotoButtonClickListener implements View.OnClickListener {
    private RideTypeFragment fragment;

    MotoButtonClickListener(RideTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Both permissions must be granted; if either is missing, the request below runs instead.
        if (ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_STATE) ==
                        PackageManager.PERMISSION_GRANTED)
        {
            ((ActivityMain) fragment.getActivity()).startRide(1);
        }
        else {
            // Request code 21 is what the fragment's result callback maps back to ride type 1, so
            // it must stay in step with that switch.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.READ_PHONE_STATE}, 21);
        }
    }
}
