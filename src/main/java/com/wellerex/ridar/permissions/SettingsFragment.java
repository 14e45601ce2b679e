/*
 * Builds the settings screen from the hosting ActivityMain and wires each control back to it. The
 * email label and both switches are filled from the activity and UserAuth before any listener is
 * attached. The units switch writes the choice to the activity and to the signed-in user's
 * preferences. The auto-start switch saves through CloudSyncManager first and changes the local
 * ready flag and activity recognition only after the save succeeds. autoStartListener is kept in a
 * field so that showAutoStartError can detach it, restore the switch and attach it again.
 */
package com.wellerex.ridar.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.wellerex.ridar.ActivityMain;
import com.wellerex.ridar.ActivityProfileChange;
import com.wellerex.ridar.Classes.AppHelper;
import com.wellerex.ridar.Classes.AlertDialogFragment;
import com.wellerex.ridar.Classes.CloudSyncManager;
import com.wellerex.ridar.Classes.ResultCallback;
import com.wellerex.ridar.Classes.SocialConfig;
import com.wellerex.ridar.Classes.UserAuth;
import com.wellerex.ridar.android.R;

/**
 * Settings page: the account email, units, automatic ride start, email and password changes and
 * log out; its activity must be an ActivityMain.
 */
public final class SettingsFragment extends Fragment {

    /**
     * View references are set in onCreateView; showAutoStartError reads autoStartSwitch later,
     * from the callback's UI-thread block.
     */
    private TextView emailText;
    private Switch unitsSwitch;
    private Switch autoStartSwitch;
    private Button changeEmailButton;
    private Button changePasswordButton;
    private Button logoutButton;

    /**
     * Held so the same listener object can be removed and put back around a programmatic
     * setChecked.
     */
    private CompoundButton.OnCheckedChangeListener autoStartListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // The cast throws ClassCastException under any other activity; main is final so every
        // listener below can capture it.
        final ActivityMain main = (ActivityMain) getActivity();

        emailText = (TextView) view.findViewById(R.id.tvSettingsEmail);
        unitsSwitch = (Switch) view.findViewById(R.id.swSettingsUnitsMiles);
        autoStartSwitch = (Switch) view.findViewById(R.id.swSettingsAutoStart);
        changeEmailButton = (Button) view.findViewById(R.id.bSettingsChangeEmail);
        changePasswordButton = (Button) view.findViewById(R.id.bSettingsChangePassword);
        logoutButton = (Button) view.findViewById(R.id.bSettingsLogout);

        emailText.setText(main.getAccountEmail());

        // The switches get their state before their listeners, so setting it saves nothing.
        unitsSwitch.setChecked(main.isMilesUnit());
        // The switch shows UserAuth's ready flag, which the success callback below also sets, so
        // the two agree after each successful save.
        autoStartSwitch.setChecked(UserAuth.getInstance().isReady());

        unitsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                main.setUnitsMiles(isChecked);
                // The rides list reads the units from the signed-in user's preferences.
                UserAuth.getInstance().getPreferences().setUnitsMiles(isChecked);
            }
        });

        autoStartListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Example: switching on sends true to the cloud; only onSuccess sets ready to true
                // and starts recognition with main, while onError leaves ready unchanged.
                CloudSyncManager.getInstance().setAutoService(isChecked, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        UserAuth.getInstance().setReady(isChecked);
                        if (isChecked)
                            AppHelper.startActivityRecognition(main);
                        else
                            AppHelper.stopActivityRecognition();
                    }

                    @Override
                    public void onError(String message) {
                        // runOnUiThread runs the block at once if already on the UI thread and
                        // posts it otherwise, so the dialog and the switch are touched only on
                        // that thread.
                        main.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAutoStartError(main);
                            }
                        });
                    }
                });
            }
        };
        autoStartSwitch.setOnCheckedChangeListener(autoStartListener);

        changeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileChange(main, ActivityProfileChange.TYPE_EMAIL);
            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileChange(main, ActivityProfileChange.TYPE_PASSWORD);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout runs before the redirect, which is named for the signed-out case, so the
                // redirect sees the account already logged out.
                ActivityMain.logout();
                ActivityMain.redirectToSplashIfLoggedOut(main);
            }
        });

        return view;
    }

    /**
     * Serves both change buttons: changeType (TYPE_EMAIL or TYPE_PASSWORD) tells
     * ActivityProfileChange what to edit, and the current email travels under the
     * SocialConfig.emailPermission key.
     */
    private void openProfileChange(ActivityMain main, int changeType) {
        Intent intent = new Intent(main, ActivityProfileChange.class);
        intent.putExtra(ActivityProfileChange.CHANGE_SETTING_EXTRA, changeType);
        intent.putExtra(SocialConfig.emailPermission, main.getEmail());
        startActivity(intent);
    }

    /**
     * Shows the error and puts the switch back to the stored setting without saving again.
     */
    private void showAutoStartError(Activity activity) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.createBuilder(activity);
        dialog.showMessage("Error", "The auto start setting couldn't be saved. Please retry.");
        dialog.show(activity.getFragmentManager(), null);

        if (autoStartSwitch != null) {
            // Removing the listener first keeps setChecked from firing a second save, which could
            // fail again and loop through this method.
            autoStartSwitch.setOnCheckedChangeListener(null);
            // Going back to the ready flag works because a failed save never changed it, so the
            // flag still holds the last stored value.
            autoStartSwitch.setChecked(UserAuth.getInstance().isReady());
            autoStartSwitch.setOnCheckedChangeListener(autoStartListener);
        }
    }
}
