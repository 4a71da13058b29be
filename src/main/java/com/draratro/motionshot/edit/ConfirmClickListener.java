/*
 * Handles a dialog button by asking the sports edit activity to schedule a resume. The button
 * index is ignored.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private SportsEditActivity activity;

    ConfirmClickListener(SportsEditActivity sportsEditActivity) {
        this.activity = sportsEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.scheduleResume();
    }
}
