/*
 * Wall-clock animation timer. start records the current time, and progress is the time elapsed
 * after the delay divided by the duration, clamped to 1 and passed through the interpolator.
 */
package com.velnenor.camera.addon.attributegrid;

import android.view.animation.Interpolator;

public final class TimedAnimator {
    private Interpolator interpolator;

    private long duration = 0;

    private long startTime = 0;

    private long delay = 0;

    public final long getElapsed() {
        // Clamped at zero, so the delay period reads as no progress. Before start or after reset,
        // a startTime of 0 makes this the full epoch time, so isFinished returns true.
        return Math.max(System.currentTimeMillis() - (startTime + delay), 0);
    }

    public final TimedAnimator setDuration(final long duration) {
        this.duration = duration;
        return this;
    }

    public final TimedAnimator setInterpolator(final Interpolator i) {
        this.interpolator = i;
        return this;
    }

    public final float getValue() {
        // Example: a 250 ms duration and 100 ms past start plus delay give 0.4 before
        // interpolation. The interpolator must be set before this is called.
        final float ratio = Math.min(getElapsed() / (float)duration, 1.0f);
        return this.interpolator.getInterpolation(ratio);
    }

    public final TimedAnimator setDelay(final long delay) {
        this.delay = delay;
        return this;
    }

    public final void start() {
        this.startTime = System.currentTimeMillis();
    }

    public final void reset() {
        this.startTime = 0;
    }

    public final boolean isFinished() {
        // Strictly greater, so a timer is still running at exactly its duration.
        return (getElapsed() > this.duration);
    }
}
