/*
 * Runs the second half of a button flip. While the first animation runs, both buttons are
 * disabled. When it ends, a 200 ms decelerating flip from -90 to 0 degrees is built and, after the
 * layout switches visibility, started on the other button. OBJCOUNT leads into the speed button
 * and SPEED leads into the object-count button. Any other state leaves the buttons unchanged.
 */
package com.draratro.motionshot.edit;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class FlipAnimationListener implements Animation.AnimationListener {
    private VerticalFaderLayout layout;
    private EditState mode;

    FlipAnimationListener(VerticalFaderLayout verticalFaderLayout, EditState editState) {
        this.layout = verticalFaderLayout;
        this.mode = editState;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The previous second-half animation is cancelled before the field is replaced.
        VerticalFaderLayout.cancelAnimation(this.layout.unusedAnimation);
        // For both buttons, the pivot is taken from objectCountButton's size.
        this.layout.unusedAnimation = new FlipAnimation(-90.0f, 0.0f, (float) (this.layout.objectCountButton.getWidth() / 2), (float) (this.layout.objectCountButton.getHeight() / 2), 300.0f, true);
        this.layout.unusedAnimation.setDuration(200);
        this.layout.unusedAnimation.setInterpolator(new DecelerateInterpolator());
        switch (this.mode) {
            case OBJCOUNT:
                this.layout.updateButtonVisibility(EditState.SPEED);
                this.layout.speedButton.startAnimation(this.layout.unusedAnimation);
                return;
            case SPEED:
                this.layout.updateButtonVisibility(EditState.OBJCOUNT);
                this.layout.objectCountButton.startAnimation(this.layout.unusedAnimation);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.layout.objectCountButton.setEnabled(false);
        this.layout.speedButton.setEnabled(false);
    }
}
