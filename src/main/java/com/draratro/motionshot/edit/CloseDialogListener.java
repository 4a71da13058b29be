package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * close dialog listener (resumes the preview)
 */
final class CloseDialogListener implements DialogInterface.OnClickListener {
    private EditActivity activity;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    CloseDialogListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    @Override
    /** resumes the preview */
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed. Every click resumes the preview.
        activity.scheduleResume();
    }
}
