/*
 * Runnable that dismisses the given dialog and then finishes RecordActivity. A null dialog is
 * skipped, and the activity still finishes.
 */
package com.draratro.motionshot.record;

import android.app.AlertDialog;

final class DismissAndFinishTask implements Runnable {

    private RecordActivity activity;
    private AlertDialog dialog;

    DismissAndFinishTask(RecordActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        activity.finish();
    }
}
