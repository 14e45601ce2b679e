// Stand-in for the AWS IoT MQTT quality-of-service levels. The in-process broker delivers every
// message once, whatever the level.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1
}
