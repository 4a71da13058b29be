/*
 * Handles the flip-out animation of one fader in a VerticalFaderLayout. When the flip starts, it
 * disables all four faders. When it ends, it builds a new 200 ms flip-in animation and starts it
 * on the partner fader, which it picks from the EditState given at construction. The new animation
 * is stored in the layout's shared spareAnimation field.
 */
package com.draratro.motionshot.edit;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

final class AnimationStateListener implements Animation.AnimationListener
{
    private VerticalFaderLayout layout;
    private EditState state;

    AnimationStateListener(VerticalFaderLayout layout, EditState state)
    {
        this.layout = layout;
        this.state = state;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Any earlier spare animation is passed to cancelAnimation before the field is replaced,
        // so the old reference is dealt with before it is lost.
        VerticalFaderLayout.cancelAnimation(this.layout.spareAnimation);
        // The rotation runs from -90 to 0 degrees, pivoting on the volume fader's centre X and
        // half its height, whichever fader then receives it.
        this.layout.spareAnimation = new FlipAnimation(-90.0F, 0.0F, this.layout.objectVolumeFader.getCenterX(), this.layout.objectVolumeFader.getHeight() / 2, 300.0F, true);
        this.layout.spareAnimation.setDuration(200L);
        this.layout.spareAnimation.setInterpolator(new DecelerateInterpolator());
        // Flip the other fader of the pair back in once this one has flipped out
        switch (this.state)
        {
        case OBJCOUNT:
            this.layout.updateFaderVisibility(EditState.SPEED);
            this.layout.objectSpeedFader.startAnimation(this.layout.spareAnimation);
            break;
        case SPEED:
            this.layout.updateFaderVisibility(EditState.OBJCOUNT);
            this.layout.objectVolumeFader.startAnimation(this.layout.spareAnimation);
            break;
        // Both stripe states bring back the vertical stripe fader. First the fade model gets the
        // layout's current fadeValue with 0 and a fixed flag of true.
        case STRIPE_HORIZONTAL:
        case STRIPE_VERTICAL:
            this.layout.fadeModel.onValueChange(this.layout.fadeValue, 0.0D, true);
            this.layout.updateFaderVisibility(EditState.STRIPE_VERTICAL);
            this.layout.stripeFader.startAnimation(this.layout.spareAnimation);
            break;
        default:
            break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        // Every fader is disabled while the flip runs, so none can take input half-turned.
        this.layout.objectVolumeFader.setEnabled(false);
        this.layout.objectSpeedFader.setEnabled(false);
        this.layout.gridFader.setEnabled(false);
        this.layout.stripeFader.setEnabled(false);
    }
}
