/*
 * Applies timer settings to a set of AnimatedFloat values together and checks whether all of them
 * have finished. Subclasses supply the set through setAnimators, which must run before any other
 * method.
 */
package com.velnenor.camera.addon.attributegrid;

import android.view.animation.Interpolator;

public class AnimatorGroup {
    private AnimatedFloat[] animators;

    // The duration argument is ignored; a fixed 250 ms is used.
    final AnimatorGroup setAllDuration(final long duration) {
        for (final AnimatedFloat a : this.animators) {
            a.getTimer().setDuration(250);
        }
        return this;
    }

    final AnimatorGroup setAllInterpolators(final Interpolator interpolator) {
        for (final AnimatedFloat a : this.animators) {
            a.getTimer().setInterpolator(interpolator);
        }
        return this;
    }

    /**
     * Keeps the given array itself, so later changes to its slots are seen here.
     */
    protected final AnimatorGroup setAnimators(final AnimatedFloat... animators) {
        this.animators = animators;
        return this;
    }

    /**
     * Each value snaps to its target and its timer resets, which also makes isAllFinished return
     * true.
     */
    final void finishAll() {
        for (final AnimatedFloat a : this.animators) {
            a.finish();
        }
    }

    /**
     * The delay pushes back when each timer's elapsed time starts counting, as TimedAnimator
     * measures it.
     */
    final AnimatorGroup setAllDelays(final long delay) {
        for (final AnimatedFloat a : this.animators) {
            a.getTimer().setDelay(delay);
        }
        return this;
    }

    /**
     * True when every timer's elapsed time exceeds its duration, and also for an empty set.
     */
    final boolean isAllFinished() {
        for (final AnimatedFloat a : this.animators) {
            if (!a.getTimer().isFinished()) {
                return false;
            }
        }
        return true;
    }
}
