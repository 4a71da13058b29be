/*
 * Posted by UnlockResultListener after each unlock check. If the activity still holds a billing
 * manager, it unbinds it and then clears the activity's reference through
 * EditActivity.clearBillingManager.
 */
package com.draratro.motionshot.edit;

/**
 * Refreshes and releases the billing manager
 */
final class UnlockRefreshRunnable implements Runnable {
    private UnlockResultListener listener;

    /**
     * Constructor
     *
     * @param listener base
     */
    UnlockRefreshRunnable(UnlockResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // When the reference is already null, the run does nothing.
        if (listener.activity.billingManager != null) {
            listener.activity.billingManager.unbind();
            EditActivity.clearBillingManager(listener.activity, null);
        }
    }
}
