/*
 * Float that moves from one value to another as its TimedAnimator advances, with getCurrentValue
 * interpolating linearly by the timer's eased progress. setValue snaps both ends, setFrom and
 * setTo followed by start begin a transition, and finish makes the target the new resting value.
 */
package com.velnenor.camera.addon.attributegrid;

public final class AnimatedFloat {
    private final TimedAnimator timer = new TimedAnimator();

    private float from;

    private float to;

    final float getCurrentValue() {
        // Example: from 0, to 10 and a timer value of 0.5 give 5. When from equals to, the timer's
        // value does not matter, but its interpolator must still be set.
        return ((this.to - this.from) * this.timer.getValue() + this.from);
    }

    final AnimatedFloat setValue(final float value) {
        this.to = (this.from = value);
        return this;
    }

    final float getTarget() {
        return this.to;
    }

    final AnimatedFloat setFrom(final float from) {
        this.from = from;
        return this;
    }

    final TimedAnimator getTimer() {
        return this.timer;
    }

    final AnimatedFloat setTo(final float to) {
        this.to = to;
        return this;
    }

    final void start() {
        this.timer.start();
    }

    /**
     * Snaps to the target; resetting the timer makes it report finished.
     */
    final void finish() {
        this.from = this.to;
        this.timer.reset();
    }

    @Override
    public final String toString() {
        return "[value=" + this.from + "-" + getCurrentValue() + "-" + this.to
                + ", dt=" + this.timer.getElapsed() + "]";
    }
}
