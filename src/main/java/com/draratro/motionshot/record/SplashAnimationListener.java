/*
 * Animation listener that, once the splash animation ends, sets the splash layout to GONE and
 * removes its touch listener. Start and repeat do nothing.
 */
package com.draratro.motionshot.record;

import android.view.View;
import android.view.animation.Animation;

import com.draratro.motionshot.R;

final class SplashAnimationListener implements Animation.AnimationListener {

    private RecordActivity activity;

    SplashAnimationListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE frees the layout space the splash used instead of only hiding it.
        activity.findViewById(R.id.relativeLayoutSplash).setVisibility(View.GONE);
        activity.findViewById(R.id.relativeLayoutSplash).setOnTouchListener(null);
    }
}
