/*
 * Starts, stops and talks to the ServiceLocation service through a Messenger. The caller starts
 * the service, then binds to it. Once connected, the client sends message 1001 with replyMessenger
 * under "MESSENGER" so the service can answer through the caller's Handler. Commands go out as
 * Message what/arg1 pairs. Before unbinding, the client sends 1002. pendingBundle is one shared
 * Bundle reused by every bundle message, so keys put earlier stay in later messages.
 */
package com.wellerex.ridar.Classes;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.wellerex.ridar.ServiceLocation;
import com.wellerex.ridar.b.VehicleSummary;

public final class LocationServiceClient {

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the messenger and sets bound before sending 1001, because sendBundle requires
            // both.
            serviceMessenger = new Messenger(service);
            bound = true;
            pendingBundle.putParcelable("MESSENGER", replyMessenger);
            sendBundle(pendingBundle, 1001);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the messenger makes later sends return without doing anything, until the
            // service reconnects.
            serviceMessenger = null;
            bound = false;
        }
    };

    private Context context;
    private Intent serviceIntent;

    boolean bound;

    Messenger serviceMessenger = null;
    final Messenger replyMessenger;
    /**
     * Reused for each message; the 1002 message still carries "MESSENGER" from an earlier 1001.
     */
    Bundle pendingBundle;

    /**
     * Sets only the context; the intent, bundle and reply messenger stay unset.
     */
    public LocationServiceClient(Context context) {
        this.context = context;
        replyMessenger = null;
    }

    /**
     * Only this constructor prepares the service intent, reply messenger and bundle that the other
     * methods use.
     */
    public LocationServiceClient(Context context, Handler handler) {
        this.context = context;
        bound = false;

        replyMessenger = new Messenger(handler);
        pendingBundle = new Bundle();

        serviceIntent = new Intent(this.context, ServiceLocation.class);
    }

    /**
     * Does nothing when ServiceLocation already runs, so the vehicle and summary extras only apply
     * to a fresh start.
     */
    public final void startLocationService(int vehicle, VehicleSummary prepSummary) {
        if (!isServiceRunning()) {
            serviceIntent.putExtra("extraVehicle", vehicle);
            if (prepSummary != null) {
                serviceIntent.putExtra("extraModelVehicleSummary", prepSummary.classToBundle());
            }
            context.startService(serviceIntent);
        }
    }

    /**
     * Needs both a running service and a live binding; otherwise sendCommand drops the selection.
     */
    public final void selectVehicle(int vehicle) {
        if (isServiceRunning()) {
            sendCommand(vehicle, 1020);
        }
    }

    public final void stopLocationService() {
        if (isServiceRunning() && context != null) {
            context.stopService(serviceIntent);
        }
    }

    /**
     * Sends only when bound with a messenger; a RemoteException is ignored, so the caller gets no
     * sign of failure.
     */
    public final void sendBundle(Bundle bundle, int messageType) {
        if (bound && serviceMessenger != null) {
            Message msg = Message.obtain(null, messageType);
            msg.setData(bundle);

            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {

            }
        }
    }

    /**
     * Returns true only if the message was handed to the service; arg1 carries the argument, so
     * selectVehicle(7) sends what=1020, arg1=7.
     */
    public final boolean sendCommand(int argument, int command) {
        if (bound && serviceMessenger != null) {
            Message msg = Message.obtain(null, command, argument, 0);

            try {
                serviceMessenger.send(msg);
                return true;
            } catch (RemoteException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public final void bindLocationService() {
        // bound is set right away, before onServiceConnected, so a second call will not bind
        // again; sends still wait for serviceMessenger.
        if (!bound) {
            context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    /**
     * Asks the service for the ride state again; it answers with message 1022.
     */
    public final void requestRideState() {
        pendingBundle.putParcelable("MESSENGER", replyMessenger);
        sendBundle(pendingBundle, 1001);
    }

    public final void unbindLocationService() {
        if (bound) {
            pendingBundle.putParcelable("MESSENGER_OFF", null);
            // Sent before unbindService while the messenger can still deliver it.
            sendBundle(pendingBundle, 1002);
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    public final boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and compares the class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.wellerex.ridar.ServiceLocation".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
