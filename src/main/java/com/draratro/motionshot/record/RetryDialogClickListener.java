/*
 * Dialog button listener that returns RecordActivity to its ready state through returnToReady, the
 * same action CancelDialogListener takes on cancel.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class RetryDialogClickListener implements DialogInterface.OnClickListener {

    private RecordActivity activity;

    RetryDialogClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.returnToReady();
    }
}
