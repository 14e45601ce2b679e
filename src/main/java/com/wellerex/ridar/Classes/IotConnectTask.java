/*
 * Opens the MQTT connection to AWS IoT for a TelemetryClient on a background thread, using the
 * current Cognito credentials. The manager is stored on the client, set to reconnect and
 * resubscribe automatically, and reports status through ConnectStatusCallback. A
 * NotAuthorizedException refreshes the session and starts the connection again through
 * client.connect.
 */
package com.wellerex.ridar.Classes;

import android.os.AsyncTask;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;

import java.util.UUID;

final class IotConnectTask extends AsyncTask {
    final TelemetryClient client;

    private IotConnectTask(TelemetryClient client) {
        this.client = client;
    }

    IotConnectTask(TelemetryClient client, byte unused) {
        this(client);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return connect();
    }

    private String connect() {
        // A new random ID is made for every attempt, so each connection gets its own MQTT client
        // ID.
        String clientId = UUID.randomUUID().toString();
        client.mqttManager = new AWSIotMqttManager(clientId, "YOUR_IOT_ENDPOINT_PREFIX-ats.iot.us-east-1.amazonaws.com");
        client.mqttManager.setDrainingInterval(1000L);
        client.mqttManager.setAutoReconnect(true);
        client.mqttManager.setAutoResubscribe(true);
        client.mqttManager.setMaxAutoReconnectAttepts(-1);
        client.mqttManager.setReconnectRetryLimits(1, 1);
        try {
            client.mqttManager.connect(UserAuth.getInstance().getCredentialsProvider(), new ConnectStatusCallback(this));
        } catch (Exception e) {
            if (e instanceof NotAuthorizedException) {
                UserAuth.getInstance().fetchSession();
                client.connect();
            }
        }
        return null;
    }
}
