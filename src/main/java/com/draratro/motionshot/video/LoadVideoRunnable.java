/*
 * Opens the activity's video URI in its decoder view, with decoderListener receiving the decoding
 * events.
 */
package com.draratro.motionshot.video;

final class LoadVideoRunnable implements Runnable {
    private VideoImportActivity activity;

    LoadVideoRunnable(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.decoderView.open(this.activity, this.activity.videoUri, this.activity.decoderListener);
    }
}
