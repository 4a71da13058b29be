/*
 * Opens the sports activity's video URI in its decoder view, with the activity's listener
 * receiving the frame events.
 */
package com.draratro.motionshot.video;

final class SportsLoadVideoRunnable implements Runnable {
    private SportsImportActivity activity;

    SportsLoadVideoRunnable(SportsImportActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.decoderView.open(this.activity, this.activity.videoUri, this.activity.listener);
    }
}
