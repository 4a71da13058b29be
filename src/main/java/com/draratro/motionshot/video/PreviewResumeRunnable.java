/*
 * Ends playback and resumes Preview: sets the state, clears playbackActive and requests the next
 * decoded frame.
 */
package com.draratro.motionshot.video;

/** Resume preview */
final class PreviewResumeRunnable implements Runnable {
    private SeekTouchListener host;

    PreviewResumeRunnable(SeekTouchListener host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.activity.setState(VideoImportState.Preview);
        host.activity.playbackActive = false;
        host.activity.decoderView.advanceFrame();

    }
}
