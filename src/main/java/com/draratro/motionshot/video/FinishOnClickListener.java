package com.draratro.motionshot.video;

import android.content.DialogInterface;

/**
 * Closes the sports import screen when a dialog button is pressed, whichever button it was, by
 * finishing the activity.
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private SportsImportActivity activity;

    FinishOnClickListener(SportsImportActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
