/*
 * Whichever dialog button this is attached to, pressing it calls cancelRecording, which has the
 * same effect as cancelling the dialog.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class RecordDialogOkListener implements DialogInterface.OnClickListener {

    private RecordActivity activity;

    RecordDialogOkListener(RecordActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.cancelRecording();
    }
}
