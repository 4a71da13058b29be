package com.draratro.motionshot.edit;

/**
 * Switches back to the main screen while the time screen is shown
 *
 */
final class AutoHideTimeoutRunnable implements Runnable {
    private AutoHideRunnable autoHide;

    /**
     * constructor
     *
     * @param runnable owner runnable
     */
    AutoHideTimeoutRunnable(AutoHideRunnable runnable) {
        autoHide = runnable;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Checked again at run time, because the user may have left the time screen during the
        // 3-second delay.
        if (autoHide.editor.currentScreen == EditMode.TIME) {
            autoHide.editor.setScreen(EditMode.MAIN);
        }
    }
}
