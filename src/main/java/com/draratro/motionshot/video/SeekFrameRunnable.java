/*
 * Only while playbackActive is set, it jumps the decoder back to the touch listener's
 * seekStartTime and requests a frame; otherwise it does nothing.
 */
package com.draratro.motionshot.video;

/**
 * Re-seeks the decoder while playback is active.
 */
final class SeekFrameRunnable implements Runnable {
    private SeekTickRunnable host;

    SeekFrameRunnable(SeekTickRunnable host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (host.touchListener.activity.playbackActive) {
            host.touchListener.activity.decoderView
                    .seekQuick(host.touchListener.seekStartTime);
            host.touchListener.activity.decoderView.advanceFrame();
        }
    }
}
