package com.velnenor.camera.addon.attributegrid;

import android.view.View;
import android.view.animation.Animation;

/**
 * The listener that is called after animation.
 */
final class HideAnimationListener implements Animation.AnimationListener {

    /** View in balloon window */
    private BalloonLayout view;

    /**
     * Constructor with view in balloon window.
     * @param view view in balloon window
     */
    HideAnimationListener(final BalloonLayout view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view stays visible for the whole animation and is hidden only here.
        view.setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public void onAnimationStart(Animation animation) {

    }
}
