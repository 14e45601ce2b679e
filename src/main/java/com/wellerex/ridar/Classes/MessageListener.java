/*
 * Receives text messages, such as MQTT status names and exception messages from the telemetry
 * tasks.
 */
package com.wellerex.ridar.Classes;

public interface MessageListener {
    void onMessage(String message);
}
