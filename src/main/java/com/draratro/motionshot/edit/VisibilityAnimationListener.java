/*
 * Makes the given RelativeLayout visible when the animation it listens to ends, so the layout
 * appears only after the animation finishes. Start and repeat events do nothing.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

final class VisibilityAnimationListener implements Animation.AnimationListener {
    private RelativeLayout layout;

    VisibilityAnimationListener(BaseEditActivity editor, RelativeLayout layoutObj) {
        this.layout = layoutObj;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.layout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
