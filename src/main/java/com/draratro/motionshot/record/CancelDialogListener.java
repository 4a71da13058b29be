/*
 * Dialog cancel listener that sends RecordActivity back to its ready state through returnToReady
 * whenever the dialog is cancelled.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    private RecordActivity activity;

    CancelDialogListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.activity.returnToReady();
    }
}
