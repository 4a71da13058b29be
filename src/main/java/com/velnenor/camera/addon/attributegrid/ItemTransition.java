/*
 * Animates one item view's x, y and alpha together over 250 ms with a decelerating curve, on top
 * of AnimatorGroup. setTargets sets the three values directly, animateTo starts all three from
 * their current values, and applyTo copies the current values onto a view, which dispatchDraw does
 * each frame.
 */
package com.velnenor.camera.addon.attributegrid;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

public final class ItemTransition
        extends AnimatorGroup
{
    private final AnimatedFloat xPosition = new AnimatedFloat();
    private final AnimatedFloat yPosition = new AnimatedFloat();
    private final AnimatedFloat alphaValue = new AnimatedFloat();

    ItemTransition()
    {
        this.setAnimators(new AnimatedFloat[] { this.xPosition, this.yPosition, this.alphaValue });
        this.setAllDuration(250L).setAllInterpolators(new DecelerateInterpolator());
    }

    final void setTargets(float x, float y, float alpha)
    {
        this.xPosition.setValue(x);
        this.yPosition.setValue(y);
        this.alphaValue.setValue(alpha);
    }

    final void applyTo(View target)
    {
        target.setX(this.xPosition.getCurrentValue());
        target.setY(this.yPosition.getCurrentValue());
        target.setAlpha(this.alphaValue.getCurrentValue());
    }

    /**
     * Restarts only when a target changes, so the repeated calls layoutItems makes on every scroll
     * with an unchanged slot don't restart a running move.
     */
    final void animateTo(float x, float y, float alpha)
    {
        if (this.xPosition.getTarget() != x || this.yPosition.getTarget() != y || this.alphaValue.getTarget() != alpha)
        {
            this.xPosition.setFrom(this.xPosition.getCurrentValue()).setTo(x).start();
            this.yPosition.setFrom(this.yPosition.getCurrentValue()).setTo(y).start();
            this.alphaValue.setFrom(this.alphaValue.getCurrentValue()).setTo(alpha).start();
        }
    }

    public final String toString()
    {
        StringBuilder builder = (new StringBuilder()).append("[hasFinished=").append(this.isAllFinished()).append(": x=").append(this.xPosition).append(", y=").append(this.yPosition).append(", alpha=").append(this.alphaValue).append("]");
        return builder.toString();
    }
}
