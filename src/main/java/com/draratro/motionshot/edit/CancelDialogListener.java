package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * cancel dialog listener (quit editing)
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
    /** exits the editor */
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with back, exits the editor just as the close button
        // does.
        activity.scheduleResume();
    }

}
