/*
 * Animation listener that makes its view visible when the animation starts and invisible when it
 * ends.
 */
package com.draratro.motionshot.record;

import android.view.View;
import android.view.animation.Animation;

final class ViewVisibilityAnimationListener implements Animation.AnimationListener {

    private View view;

    ViewVisibilityAnimationListener(RecordActivity activity, View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the view's layout space, unlike GONE.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}
