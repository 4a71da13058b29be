package com.draratro.motionshot.edit;

/**
 * show saved runnable
 *
 */
final class ShowSavedRunnable implements Runnable {

    private SaveCallback callback;

    /**
     * constructor
     *
     * @param listener save callback
     */
    ShowSavedRunnable(SaveCallback listener) {
        callback = listener;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // The saved toast is cancelled so it does not overlap the share dialog.
        if (callback.toast != null) {
            callback.toast.cancel();
        }
        callback.listener.activity.showShareDialog();
    }

}
