package com.wellerex.ridar;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.wellerex.ridar.Classes.LocationServiceClient;
import com.wellerex.ridar.android.R;

/**
 * AWS IoT MQTT connection status observer superclass.
 */
public abstract class IotConnectionActivity extends FragmentActivity {
    // Member variables
    /** Connection status */
    private String connectionStatus;
    /** Connection status text view */
    protected TextView statusText;
    /** Disconnection indicator icon */
    protected ImageView statusIcon;
    /** IoT connection status reporter */
    protected LocationServiceClient statusReporter;
    /** Whether a connection has been established before */
    private boolean hasConnected = false;
    /** Whether connection status icon shall be shown */
    protected boolean iconVisible = true;

    /**
     * Update the connection status.
     * @param status connection status
     * @return {@code true} if MQTT client is connected to IoT
     */
    protected final boolean updateConnectionStatus(String status) {
        connectionStatus = status;
        statusText.setText("IoT Connection Status: " + connectionStatus);
        // The first connection only sets the flag; later reconnects report command 1 with code
        // 1090, and drops after a first connection report command 0.
        if (isConnected()) {
            if (hasConnected) {
                if (statusReporter != null) {
                    statusReporter.sendCommand(1, 1090);
                }
            } else {
                hasConnected = true;
            }
            // iconVisible lets a subclass keep the icon under its own control.
            if (statusIcon != null && iconVisible) {
                statusIcon.setVisibility(View.GONE);
            }
            return true;
        } else {
            // While still connecting the icon is left as it is, so it does not flash during a
            // normal connect attempt.
            boolean connecting = connectionStatus != null && connectionStatus.equalsIgnoreCase(AWSIotMqttClientStatus.Connecting.name());
            if (!connecting) {
                if (statusIcon != null && iconVisible) {
                    statusIcon.setVisibility(View.VISIBLE);
                }
            }
            if (hasConnected) {
                if (statusReporter != null) {
                    statusReporter.sendCommand(0, 1090);
                }
            }
        }
        // Reached only on the not-connected path, because the connected path returns true early.
        return false;
    }

    /**
     * Check if connected to IoT.
     * @return {@code true} if MQTT client is connected to IoT
     */
    protected final boolean isConnected() {
        // Case-insensitive match against the SDK enum name; a null status counts as not connected.
        return connectionStatus != null && connectionStatus.equalsIgnoreCase(AWSIotMqttClientStatus.Connected.name());
    }

    /** Show alert dialog when no IoT connection is available. */
    protected final void showNoConnectionDialog() {
        // The chained calls set the message, non-cancelable mode and
        // the positive button.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.err_no_connection)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Fire the wireless settings activity on positive button
                        // click.
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                });
        builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog, exit the app
                        if (statusReporter != null) {
                            // Exiting reports vehicle 0 before leaving for the launch activity.
                            statusReporter.selectVehicle(0);
                        }
                        startActivity(getLaunchIntent());
                        finish();
                    }
                });
        // Builds the dialog and then shows it.
        builder.create().show();
    }

    /**
     * Get the activity to launch when exiting.
     * @return  intent to launch
     */
    abstract Intent getLaunchIntent();
}
