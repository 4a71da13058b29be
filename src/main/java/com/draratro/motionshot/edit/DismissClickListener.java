package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * Listener for dismiss dialog click handling
 *
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    private EditActivity activity;

    /**
     * Constructor
     *
     * @param ef_activity activity
     */
    DismissClickListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    /*
     * (非 Javadoc)
     *
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button resumes the preview, whatever the which value is.
        activity.scheduleResume();
    }

}
