/*
 * Runs on the UI thread to report a CreateThingTask exception: passes its message, which may be
 * null, to the telemetry client's notification listener, doing nothing if no listener is set.
 */
package com.wellerex.ridar.Classes;

final class ErrorReportRunnable implements Runnable {
    private CreateThingTask task;
    private Exception exception;

    ErrorReportRunnable(CreateThingTask task, Exception exception) {
        this.task = task;
        this.exception = exception;
    }

    @Override
    public final void run() {
        if (task.client.notificationListener != null) {
            task.client.notificationListener.onMessage(exception.getMessage());
        }
    }
}
