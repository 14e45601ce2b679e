/*
 * Forwards messages to a MessageActivity's own handleMessage through a weak reference, so queued
 * messages do not keep the activity alive. Once the activity has been collected, they fall to
 * Handler's default, which does nothing.
 */
package com.wellerex.ridar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handle message by a MessageActivity.
 */
public final class MessageHandler extends Handler {
    private final WeakReference<MessageActivity> activityRef;

    MessageHandler(MessageActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        MessageActivity activity = activityRef.get();
        if (activity != null) {
            activity.handleMessage(msg);
        } else {
            super.handleMessage(msg);
        }
    }
}
