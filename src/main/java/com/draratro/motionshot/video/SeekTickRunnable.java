/*
 * Repeats every 300 ms while playbackActive stays true. Each tick sets the listener's
 * seekStartTime to 200 before startTargetMillis, posts a SeekFrameRunnable and requests a frame.
 */
package com.draratro.motionshot.video;

final class SeekTickRunnable implements Runnable {
    final SeekTouchListener touchListener;

    SeekTickRunnable(SeekTouchListener seekTouchListener) {
        this.touchListener = seekTouchListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.touchListener.activity.playbackActive) {
            this.touchListener.seekStartTime = this.touchListener.activity.startTargetMillis - 200;
            this.touchListener.activity.uiHandler.postDelayed(new SeekFrameRunnable(this), 0);
            // Reposting itself keeps the loop going, and the loop ends at the first tick that
            // finds playbackActive false.
            this.touchListener.activity.uiHandler.postDelayed(this, 300);
            this.touchListener.activity.decoderView.advanceFrame();
        }
    }
}
