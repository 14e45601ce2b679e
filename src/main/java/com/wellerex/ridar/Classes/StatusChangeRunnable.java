/*
 * Applies one MQTT status change on the UI thread. The status name goes to the notification
 * listener first, which must be set. Connected subscribes the topics and only then marks the
 * client connected. ConnectionLost and Reconnecting clear the flag, and any other status leaves it
 * unchanged.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

final class StatusChangeRunnable implements Runnable {
    private ConnectStatusCallback owner;
    private AWSIotMqttClientStatus status;

    StatusChangeRunnable(ConnectStatusCallback owner, AWSIotMqttClientStatus status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public final void run() {
        owner.task.client.notificationListener.onMessage(status.name());
        if (status == AWSIotMqttClientStatus.Connected) {
            owner.task.client.subscribeTopics();
            owner.task.client.connected = true;
        } else if (status == AWSIotMqttClientStatus.ConnectionLost) {
            owner.task.client.connected = false;
        } else if (status == AWSIotMqttClientStatus.Reconnecting) {
            owner.task.client.connected = false;
        }
    }
}
