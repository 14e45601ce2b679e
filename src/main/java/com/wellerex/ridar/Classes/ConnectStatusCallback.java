/*
 * Receives MQTT connection status changes from AWS IoT and posts each one to the UI thread as a
 * StatusChangeRunnable, which reaches the TelemetryClient through the stored IotConnectTask.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

final class ConnectStatusCallback implements AWSIotMqttClientStatusCallback {
    final IotConnectTask task;

    ConnectStatusCallback(IotConnectTask task) {
        this.task = task;
    }

    @Override
    public final void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
        ThreadUtils.runOnUiThread(new StatusChangeRunnable(this, status));
    }
}
