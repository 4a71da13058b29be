package com.draratro.motionshot.edit;

import android.view.View;

/**
 * Schedules the return from the time screen and hides the progress layout
 *
 */
final class AutoHideRunnable implements Runnable {
    final BaseEditActivity editor;

    /**
     * Constructor
     *
     * @param target owner object
     */
    AutoHideRunnable(BaseEditActivity target) {
        editor = target;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Only on the time screen. Any earlier timeout is removed first, so at most one 3-second
        // return is pending.
        if (editor.currentScreen == EditMode.TIME) {
            if (editor.hideRunnable != null) {
                editor.handler.removeCallbacks(editor.hideRunnable);
            }
            editor.hideRunnable = new AutoHideTimeoutRunnable(this);
            // return to the main screen after 3 sec
            editor.handler.postDelayed(editor.hideRunnable,
                    3000L);
        }

        // The progress layout is hidden on every screen, not only the time screen.
        if (editor.progressLayout != null) {
            editor.progressLayout.setVisibility(View.GONE);
        }
    }
}
