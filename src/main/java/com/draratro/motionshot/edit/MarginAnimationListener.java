/*
 * Animation listener that acts only when the animation ends. It gives the layout the stored left
 * margin with the other margins at zero, makes the layout visible, and sets the owner's effect
 * buttons so the open button is visible and the close button is gone. Start and repeat events are
 * ignored.
 */
package com.draratro.motionshot.edit;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Sets RelativeLayout margin on animation end
 *
 */
final class MarginAnimationListener implements Animation.AnimationListener {
    private BaseEditActivity owner;
    private RelativeLayout layout;
    private int leftMargin;

    /**
     * Constructor
     *
     * @param ef_activity owner object
     * @param layout      layout
     * @param leftMargin  left margin
     */
    MarginAnimationListener(BaseEditActivity ef_activity, RelativeLayout layout, int leftMargin) {
        owner = ef_activity;
        this.layout = layout;
        this.leftMargin = leftMargin;
    }

    /* (非 Javadoc)
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Requires the layout's params to be RelativeLayout.LayoutParams; any other params type
        // fails the cast.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.setMargins(leftMargin, 0, 0, 0);
        // Passing the changed params back through setLayoutParams makes the view lay out again
        // with the new margin.
        layout.setLayoutParams(lp);
        layout.setVisibility(View.VISIBLE);

        owner.effectOpenButton.setVisibility(View.VISIBLE);
        owner.effectCloseButton.setVisibility(View.GONE);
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
