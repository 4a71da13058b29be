/*
 * Runnable posted by PollingTask that dismisses the polling task's dialog, when there is one, and
 * then restarts the activity.
 */
package com.draratro.motionshot.record;

final class DismissPollingTask implements Runnable {

    private PollingTask owner;

    DismissPollingTask(PollingTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        owner.activity.restartActivity();
    }
}
