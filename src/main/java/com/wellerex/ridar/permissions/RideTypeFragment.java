package com.wellerex.ridar.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.wellerex.ridar.ActivityMain;
import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen that lets the user choose a car or motorcycle ride. Each button's listener checks the
 * location and phone state permissions and either starts the ride on the main activity or requests
 * them from this fragment. The result comes back to onRequestPermissionsResult, which turns
 * request code 20 or 21 into ride type 0 or 1 and either starts the ride or shows an error dialog.
 * The dialog and buttons are created in onCreateView, which must run before any other method here
 * uses them.
 */
public final class RideTypeFragment extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private AlertDialogFragment dialog;

    private ImageButton carButton;
    private ImageButton motoButton;

    private RelativeLayout motoLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_ride, container, false);

        // Built once per view creation so the permission handler can reuse it when the user denies
        // access.
        dialog = new AlertDialogFragment();

        dialog.createBuilder(getActivity());

        carButton = (ImageButton) view.findViewById(R.id.ibMainGoCar);
        motoButton = (ImageButton) view.findViewById(R.id.ibMainGoMoto);

        motoLayout = (RelativeLayout) view.findViewById(R.id.rlMainMoto);

        carButton.setOnClickListener(new CarButtonClickListener(this));
        motoButton.setOnClickListener(new MotoButtonClickListener(this));

        motoLayout.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Depends on onCreateView having assigned both buttons.
     */
    public final void enableButtons() {
        carButton.setEnabled(true);
        motoButton.setEnabled(true);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes other than 20 and 21 are ignored.
        switch (requestCode) {
            case 20:
                handlePermissionResults(permissions, grantResults, 0);
                break;
            case 21:
                handlePermissionResults(permissions, grantResults, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Both permissions start as denied and are then overwritten by the reported results. A
     * permission missing from the results therefore counts as denied.
     */
    private void handlePermissionResults(String[] permissions, int[] grantResults, int rideType) {
        Map<String, Integer> perms = new HashMap<>();

        perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_DENIED);
        perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);

        // Assumes permissions and grantResults have the same length; an empty result, such as a
        // cancelled prompt, leaves both denied.
        for (int i = 0; i < permissions.length; i++) {
            // Extra permissions in the results are stored but never read.
            perms.put(permissions[i], grantResults[i]);
        }

        // Both keys were seeded above, so unboxing never sees null. For example, results of only
        // fine location GRANTED leave phone state DENIED, and the dialog is shown.
        if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                &&
                perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            ((ActivityMain) getActivity()).startRide(rideType);
        }
        else {
            dialog.showMessage("Permission error", "Please grant the required permissions. Try again.");

            // Shown through the activity's framework fragment manager with no tag.
            dialog.show(getActivity().getFragmentManager(), null);
        }
    }

   @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }
}
