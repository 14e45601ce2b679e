package com.wellerex.ridar;

import android.os.Message;
import android.support.v4.app.FragmentActivity;

/**
 * Activity whose class implement the {@link #handleMessage(Message)}
 * to process message.
 */
public abstract class MessageActivity extends FragmentActivity {
    /**
     * Process message sent to the activity.
     * @param msg Message to handle
     */
    public abstract void handleMessage(Message msg);
}
