/*
 * Handles a click on the exit dialog. Whichever button was pressed, it releases the clip result
 * held by the ClipResultHolder singleton, empties the holder and finishes the activity.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

import com.draratro.motionshot.ClipResultHolder;

/**
 * exit dialog click listener
 *
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {
    private EditActivity activity;

    /**
     * constructor
     */
    ExitDialogListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    /* (非 Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is released before the holder is set to null, so the reference is not dropped
        // before it is freed. When nothing is held, both steps are skipped.
        if (ClipResultHolder.getInstance().getClipResult() != null) {
            ClipResultHolder.getInstance().getClipResult().release();
            ClipResultHolder.getInstance().setClipResult(null);
        }

        activity.finish();
    }
}
