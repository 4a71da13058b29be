package com.draratro.motionshot.record;

import android.app.AlertDialog;

/**
 * Runs on a background thread. It checks every second and, once no call is active, posts a
 * dismiss-and-restart to the UI handler and ends; an interrupt also ends it.
 */
final class PollingTask implements Runnable {

    final RecordActivity activity;
    final AlertDialog dialog;

    PollingTask(RecordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            for (;;) {
                Thread.sleep(1000L);
                if (!activity.isInCall()) {
                    activity.mHandler.post(new DismissPollingTask(this));
                    return;
                }
            }
        } catch (InterruptedException e) {
            return;
        }
    }
}
