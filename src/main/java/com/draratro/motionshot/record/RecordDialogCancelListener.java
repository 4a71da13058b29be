/*
 * When the recording dialog is cancelled, for example with the back key, the recording is stopped
 * through the activity's cancelRecording.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class RecordDialogCancelListener implements DialogInterface.OnCancelListener {

    private RecordActivity activity;

    RecordDialogCancelListener(RecordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.cancelRecording();
    }
}
