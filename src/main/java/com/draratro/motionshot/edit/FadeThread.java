/*
 * Steps a fader view's alpha toward 0 when direction is secondMode, and otherwise upward toward
 * 255. Each new value is pushed through onFadeStart, with a sleep of delay ms between steps.
 * stopFade may be called from another thread. It raises the volatile stopped flag and sets alpha
 * straight to its end value.
 */
package com.draratro.motionshot.edit;

public final class FadeThread extends Thread {
    private FaderTextureView fader;
    private int step;
    private int direction;
    private int delay;
    private volatile boolean stopped;

    public FadeThread(FaderTextureView faderTextureView, int delay, int duration, int direction) {
        this.fader = faderTextureView;
        this.direction = direction;
        this.delay = delay;
        // The fade takes one step every 20 ms
        int stepCount = duration / 20;
        // For example, alpha 200 fading out over 500 ms gives 25 steps of 8. A duration under 20
        // ms makes stepCount 0, and this division then throws ArithmeticException.
        if (this.direction == ModeConstants.secondMode) {
            this.step = faderTextureView.alpha / stepCount;
        } else {
            this.step = (255 - faderTextureView.alpha) / stepCount;
        }
        // A distance shorter than the step count still moves one unit a step, so the fade ends.
        if (this.step == 0) {
            this.step = 1;
        }
    }

    /**
     * Sets and reports the end alpha directly, so the view finishes fully faded even when the loop
     * still had steps left.
     */
    public final void stopFade() {
        this.stopped = true;
        if (this.direction == ModeConstants.secondMode) {
            this.fader.alpha = 0;
            this.fader.onFadeStart(this.fader.alpha);
            return;
        }
        this.fader.alpha = 255;
        this.fader.onFadeStart(this.fader.alpha);
    }

    @Override
    public final void run() {
        while (true) {
            boolean done = this.stopped;
            if (!done) {
                if (this.direction == ModeConstants.secondMode && this.fader.alpha <= 0) {
                    done = true;
                } else if (this.direction == ModeConstants.firstMode && this.fader.alpha >= 255) {
                    done = true;
                }
            }
            if (done) {
                return;
            }
            if (this.fader.alpha >= 0) {
                if (this.direction == ModeConstants.secondMode) {
                    this.fader.alpha -= this.step;
                } else {
                    this.fader.alpha += this.step;
                }
                // Clamping to the range 0-255 makes an overshooting last step land exactly on the
                // end value, which the next check then detects.
                if (this.fader.alpha < 0) {
                    this.fader.alpha = 0;
                }
                if (this.fader.alpha > 255) {
                    this.fader.alpha = 255;
                }
                this.fader.onFadeStart(this.fader.alpha);
            }
            // An interrupt only cuts the sleep short. The loop goes on until it is stopped or the
            // end value is reached.
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
            }
        }
    }
}
