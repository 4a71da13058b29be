package com.draratro.motionshot.record;

import android.app.AlertDialog;

/**
 * Runs on a background thread; only an interrupt ends the loop. Every second while no call is
 * active, it posts a dismiss-and-restart to the UI handler.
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
                }
            }
        } catch (InterruptedException localInterruptedException) {
            return;
        }
    }
}
