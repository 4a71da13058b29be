/*
 * Finishes the return animation started by ModeDragLayout.returnToStart: whether the icon's
 * animation ends or is cancelled, the floating icon is hidden and the layout reports the drop.
 */
package com.velnenor.camera.addon.attributegrid;

import android.animation.Animator;
import android.view.View;

final class HideAnimatorListener implements Animator.AnimatorListener {

    private ModeDragLayout view;

    HideAnimatorListener(final ModeDragLayout view) {
        this.view = view;
    }

    /**
     * Cancellation, such as from cancelAnimations on a new touch or on hide, still reports the
     * drop, so an interrupted return still reaches the listener.
     */
    @Override
    public final void onAnimationCancel(final Animator animation) {
        this.view.dragIcon.setVisibility(View.INVISIBLE);
        this.view.notifyDrop();
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        this.view.dragIcon.setVisibility(View.INVISIBLE);
        this.view.notifyDrop();
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
    }
}
