package com.draratro.motionshot.video;

/**
 * Runs after the forward button is released. It returns the import screen to Preview, clears the
 * resume flag and asks the decoder view for the next frame.
 */
final class ForwardResumeRunnable implements Runnable {
    private ForwardTouchListener touchListener;

    ForwardResumeRunnable(ForwardTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.touchListener.activity.setState(VideoImportState.Preview);
        this.touchListener.activity.resumeAfterSeek = false;
        this.touchListener.activity.decoderView.advanceFrame();
    }
}
