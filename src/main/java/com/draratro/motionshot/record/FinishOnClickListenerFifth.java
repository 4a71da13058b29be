package com.draratro.motionshot.record;

import android.content.DialogInterface;

/**
 * Closes the activity whichever button is pressed.
 */
final class FinishOnClickListenerFifth implements DialogInterface.OnClickListener {

    private RecordActivity activity;

    FinishOnClickListenerFifth(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
