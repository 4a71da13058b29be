package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * cancel dialog listener (resumes the preview)
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {
    private EditActivity activity;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    CancelDialogListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    @Override
    /** resumes the preview */
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with back, resumes the preview just as the close button
        // does.
        activity.scheduleResume();
    }

}
