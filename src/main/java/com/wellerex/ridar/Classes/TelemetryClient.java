/*
 * Holds one shared MQTT client for AWS IoT, working for a single thing name. setMode and
 * authenticate start a CreateThingTask, and connect starts an IotConnectTask. Connection state
 * lives in package-private fields such as mqttManager and connected, which the methods shown here
 * only read. Outgoing location updates are published only while connected. subscribeTopics picks
 * one inbound topic by mode, and its messages reach the listeners through MqttMessageCallback.
 */
package com.wellerex.ridar.Classes;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.services.iot.AWSIotClient;
import com.wellerex.ridar.b.LocationUpdate;

import java.util.ArrayList;

public final class TelemetryClient {

    private static final TelemetryClient instance = new TelemetryClient();

    /**
     * Receives a copy of each JSON string after it has been published.
     */
    private MessageListener telemetryListener;
    MessageListener messageListener;
    MessageListener notificationListener;
    /**
     * Receives every inbound message. MessageDispatchTask calls it without a null check.
     */
    MessageListener rawListener;

    String accountId;

    String thingName;

    /**
     * sendSearch appends to this list before publishing, so it also holds updates that were never
     * sent while disconnected.
     */
    private ArrayList<LocationUpdate> telemetryHistory = new ArrayList<>();

    boolean connected = false;

    AWSIotClient iotClient;

    AWSIotMqttManager mqttManager;

    /**
     * Mode 0 subscribes to the "notifications/" topic, and any other value subscribes to the
     * "hits/" topic.
     */
    int mode;

    public static TelemetryClient getInstance() {
        return instance;
    }

    public final void setThingName(String value) {
        this.thingName = value;
    }

    public final void setMessageListener(MessageListener value) {
        this.messageListener = value;
    }

    public final void setNotificationListener(MessageListener value) {
        this.notificationListener = value;
    }

    public final void setTelemetryListener(MessageListener value) {
        this.telemetryListener = value;
    }

    public final void setRawListener(MessageListener value) {
        this.rawListener = value;
    }

    public final void setAccountId(String value) {
        this.accountId = value;
    }

    public final ArrayList<LocationUpdate> getTelemetryHistory() {
        return this.telemetryHistory;
    }

    public final void setTelemetryHistory(ArrayList<LocationUpdate> value) {
        this.telemetryHistory = value;

    }

    public final void connect() {
        new IotConnectTask(this, (byte) 0).execute();
    }

    public final void sendTarget(LocationUpdate update) {
        this.publish(update, "telemetry/target/" + this.thingName);
    }

    public final void sendSearch(LocationUpdate update) {
        // Added before publish checks the connection, so the history grows even when nothing is
        // sent.
        this.telemetryHistory.add(update);
        this.publish(update, "telemetry/search/" + this.thingName);
    }

    private void publish(LocationUpdate location, String topic) {

        // When not connected, or when there is no manager, the update is dropped without any
        // notice.
        if (this.connected && this.mqttManager != null) {
            try {

                String json = location.toJson(this.thingName);
                // QOS0 sends the message at most once, with no acknowledgement from the broker.
                this.mqttManager.publishString(json, topic, AWSIotMqttQos.QOS0);
                // The listener sees the JSON only if publishString returned without throwing.
                if (this.telemetryListener != null) {
                    this.telemetryListener.onMessage(json);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void setMode(int mode) {
        this.mode = mode;
        // Every change of mode starts a new authentication, and subscribeTopics reads the new mode
        // afterwards.
        this.authenticate();
    }

    public final void disconnect() {
        if (this.mqttManager != null) {
            this.mqttManager.disconnect();
        }

    }

    public final void subscribeTopics() {
        String topic;
        if (this.mode == 0) {
            topic = "notifications/" + this.thingName;
        } else {
            topic = "hits/" + this.thingName;
        }

        try {
            // Unsubscribing first means the topic ends up with only the new callback. A null
            // mqttManager is caught by the catch below.
            this.mqttManager.unsubscribeTopic(topic);
            this.mqttManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, new MqttMessageCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void authenticate() {
        new CreateThingTask(this, (byte) 0).execute();
    }
}
