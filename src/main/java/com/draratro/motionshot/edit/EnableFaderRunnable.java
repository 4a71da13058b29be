/*
 * When run, this only sets snapPending on the given time-range fader view.
 */
package com.draratro.motionshot.edit;

final class EnableFaderRunnable implements Runnable {
    private TimeRangeFaderView fader;

    EnableFaderRunnable(TimeRangeFaderView timeRangeFaderView) {
        this.fader = timeRangeFaderView;
    }

    @Override
    public final void run() {
        this.fader.snapPending = true;
    }
}
