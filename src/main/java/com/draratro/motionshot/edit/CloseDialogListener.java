package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * close dialog listener (quit editing)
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
    /** exits the editor */
    public void onClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed. Every click exits the editor.
        activity.scheduleResume();
    }
}
