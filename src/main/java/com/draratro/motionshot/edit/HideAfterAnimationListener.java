package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides view on animation end
 *
 */
final class HideAfterAnimationListener implements Animation.AnimationListener {
    private View view;

    /**
     * Constructor
     *
     * @param ef_activity owner
     * @param v           view to hide
     */
    HideAfterAnimationListener(BaseEditActivity ef_activity, View v) {
        // Only the view is kept. The owner argument is not stored.
        view = v;
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE, not GONE, so the view keeps its space in the layout after the animation.
        view.setVisibility(View.INVISIBLE);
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

    }
}
