// Stand-in for the AWS IoT MQTT manager: an in-process broker shared by every manager in the
// process. connect reports Connecting then Connected; publishString delivers, on the publishing
// thread, to every connected manager subscribed to a matching topic filter (MQTT "+" and "#"
// wildcards); disconnect stops delivery and reports ConnectionLost. Host code (a test) can play
// the server side with its own manager: new AWSIotMqttManager(id, endpoint), connect(null, cb),
// subscribeToTopic(...), publishString(...).
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AWSIotMqttManager {

    /** The connected managers, in connection order. */
    private static final List<AWSIotMqttManager> CONNECTED = new ArrayList<AWSIotMqttManager>();

    private final String clientId;
    private final String endpoint;
    /** Topic filter to callback; kept across reconnects, as with auto-resubscribe. */
    private final Map<String, AWSIotMqttNewMessageCallback> subscriptions =
            new LinkedHashMap<String, AWSIotMqttNewMessageCallback>();
    private AWSIotMqttClientStatusCallback statusCallback;
    // Connection tuning, kept as given; the in-process broker never drops a connection, so the
    // reconnect settings never come into play.
    private long drainingInterval;
    private boolean autoReconnect;
    private boolean autoResubscribe;
    private int maxAutoReconnectAttempts;
    private int minReconnectRetryTime;
    private int maxReconnectRetryTime;

    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        this.clientId = mqttClientId;
        this.endpoint = endpoint;
    }

    public void setDrainingInterval(long drainingIntervalMs) {
        this.drainingInterval = drainingIntervalMs;
    }

    public void setAutoReconnect(boolean enabled) {
        this.autoReconnect = enabled;
    }

    public void setAutoResubscribe(boolean enabled) {
        this.autoResubscribe = enabled;
    }

    public void setMaxAutoReconnectAttepts(int attempts) {
        this.maxAutoReconnectAttempts = attempts;
    }

    public void setReconnectRetryLimits(int minTimeout, int maxTimeout) {
        this.minReconnectRetryTime = minTimeout;
        this.maxReconnectRetryTime = maxTimeout;
    }

    /**
     * Joins the broker, reporting Connecting then Connected on the calling thread. The broker
     * checks no credentials; host code may pass null.
     */
    public void connect(CognitoCachingCredentialsProvider credentialsProvider, AWSIotMqttClientStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
        statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connecting, null);
        synchronized (CONNECTED) {
            if (!CONNECTED.contains(this)) {
                CONNECTED.add(this);
            }
        }
        // Connected is reported before connect returns; the SDK reports it later, once the
        // connection completes.
        statusCallback.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
    }

    /** Leaves the broker; reports ConnectionLost if it was connected. */
    public boolean disconnect() {
        boolean wasConnected;
        synchronized (CONNECTED) {
            wasConnected = CONNECTED.remove(this);
        }
        if (wasConnected && this.statusCallback != null) {
            this.statusCallback.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, null);
        }
        return wasConnected;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        synchronized (this.subscriptions) {
            // qos is ignored here, unlike the SDK, which subscribes at the given QoS.
            this.subscriptions.put(topic, callback);
        }
    }

    public void unsubscribeTopic(String topic) {
        synchronized (this.subscriptions) {
            this.subscriptions.remove(topic);
        }
    }

    /**
     * Delivers the message to every connected manager's callbacks whose filter matches the topic.
     * Fails when this manager is not connected.
     */
    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        List<AWSIotMqttManager> receivers;
        synchronized (CONNECTED) {
            if (!CONNECTED.contains(this)) {
                throw new IllegalStateException("Client is disconnected or not yet connected.");
            }
            receivers = new ArrayList<AWSIotMqttManager>(CONNECTED);
        }
        byte[] payload = str.getBytes(StandardCharsets.UTF_8);
        for (AWSIotMqttManager receiver : receivers) {
            List<AWSIotMqttNewMessageCallback> callbacks = new ArrayList<AWSIotMqttNewMessageCallback>();
            synchronized (receiver.subscriptions) {
                for (Map.Entry<String, AWSIotMqttNewMessageCallback> entry : receiver.subscriptions.entrySet()) {
                    if (matches(entry.getKey(), topic)) {
                        callbacks.add(entry.getValue());
                    }
                }
            }
            for (AWSIotMqttNewMessageCallback callback : callbacks) {
                callback.onMessageArrived(topic, payload);
            }
        }
    }

    /** MQTT topic filter matching: "+" is one level, a trailing "#" this level and all below. */
    static boolean matches(String filter, String topic) {
        String[] filterLevels = filter.split("/", -1);
        String[] topicLevels = topic.split("/", -1);
        for (int i = 0; i < filterLevels.length; i++) {
            if (filterLevels[i].equals("#")) {
                return true;
            }
            if (i >= topicLevels.length) {
                return false;
            }
            if (!filterLevels[i].equals("+") && !filterLevels[i].equals(topicLevels[i])) {
                return false;
            }
        }
        return filterLevels.length == topicLevels.length;
    }
}
