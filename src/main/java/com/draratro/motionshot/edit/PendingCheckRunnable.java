package com.draratro.motionshot.edit;

/**
 * Resets the time range position unless it is being dragged
 *
 */
final class PendingCheckRunnable implements Runnable {
    private BaseEditActivity editor;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    PendingCheckRunnable(BaseEditActivity ef_activity) {
        editor = ef_activity;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Skipped while the user is dragging, so the reset never fights a drag. Nothing happens
        // when the view is null.
        if ((editor.timeRangeView != null) && (!editor.timeRangeView.touched)) {
            editor.timeRangeView.switchMode(EditModeConstants.FIRST);
        }
    }
}
