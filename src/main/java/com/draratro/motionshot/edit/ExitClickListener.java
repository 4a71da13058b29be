/*
 * Handles the exit button. It releases the shared clip result if one is held, clears the holder so
 * no later caller gets the released object, and then finishes the activity.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

import com.draratro.motionshot.ClipResultHolder;

final class ExitClickListener implements DialogInterface.OnClickListener {
    private SportsEditActivity activity;

    ExitClickListener(SportsEditActivity sportsEditActivity) {
        this.activity = sportsEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (ClipResultHolder.getInstance().getClipResult() != null) {
            ClipResultHolder.getInstance().getClipResult().release();
            ClipResultHolder.getInstance().setClipResult(null);
        }
        this.activity.finish();
    }
}
