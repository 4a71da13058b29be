package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes view visible on animation start
 *
 */
final class ShowAnimationListener implements Animation.AnimationListener {
    private View view;

    /**
     * Constructor
     *
     * @param ef_activity owner
     * @param v           view to show
     */
    ShowAnimationListener(BaseEditActivity ef_activity, View v) {
        view = v;
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Set again at the end and invalidated, so the view is redrawn in its final state.
        view.setVisibility(View.VISIBLE);
        view.invalidate();
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Made visible at the start so the animation can be seen while it plays.
        view.setVisibility(View.VISIBLE);
    }
}
