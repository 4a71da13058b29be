package com.draratro.motionshot.edit;

/**
 * Runnable to finish Editor
 *
 */
final class FinishRunnable implements Runnable {
    private BaseEditActivity editor;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    FinishRunnable(BaseEditActivity ef_activity) {
        editor = ef_activity;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The editor stays referenced until this runnable runs.
        editor.finish();
    }
}
