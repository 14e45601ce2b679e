/*
 * Receives messages on a topic that TelemetryClient subscribed to. It queues each payload for the
 * UI thread through MessageDispatchTask, and the topic is not used.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;

final class MqttMessageCallback implements AWSIotMqttNewMessageCallback {
    final TelemetryClient owner;

    MqttMessageCallback(TelemetryClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onMessageArrived(String topic, byte[] payload) {
        ThreadUtils.runOnUiThread(new MessageDispatchTask(this, payload));
    }
}
