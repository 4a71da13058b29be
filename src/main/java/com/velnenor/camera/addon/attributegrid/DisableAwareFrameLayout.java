/*
 * Frame layout that stays hidden while disabled: disabling it sets it GONE, and afterwards
 * visibility changes and animations are ignored. When it is enabled again it keeps whatever
 * visibility it had.
 */
package com.velnenor.camera.addon.attributegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class DisableAwareFrameLayout extends FrameLayout {
    public DisableAwareFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // GONE is applied before the superclass disables the view; in the other order, the
        // isEnabled check in setVisibility would drop it.
        if (!enabled) {
            setVisibility(View.GONE);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Callers can set visibility freely; while disabled, the call has no effect.
        if (isEnabled()) {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void startAnimation(final Animation animation) {
        if (isEnabled()) {
            super.startAnimation(animation);
        }
    }
}
