/*
 * Delivers one MQTT payload on the UI thread. It decodes the payload as UTF-8 and passes the text
 * to the client's raw listener. It then passes the text to the message listener when the mode is 0
 * or 1.
 */
package com.wellerex.ridar.Classes;

import java.io.UnsupportedEncodingException;

final class MessageDispatchTask implements Runnable {
    private MqttMessageCallback callback;

    private byte[] payload;

    MessageDispatchTask(MqttMessageCallback callback, byte[] payload) {
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public final void run() {
        try {
            String message = new String(this.payload, "UTF-8");
            // rawListener must be set before messages arrive. It gets every message whatever the
            // mode is.
            this.callback.owner.rawListener.onMessage(message);
            if (this.callback.owner.mode == 0) {
                if (this.callback.owner.messageListener != null) {
                    this.callback.owner.messageListener.onMessage(message);
                }
            } else if (this.callback.owner.mode == 1) {
                if (this.callback.owner.messageListener != null) {
                    this.callback.owner.messageListener.onMessage(message);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this catch is not expected to run.
            e.printStackTrace();
        }
    }
}
