/*
 * TextureView base for faders that can run a fade thread and a stepper thread. Both threads are
 * created with the constant 20, and clearAnimation stops both. onFadeStart and onFadeEnd are empty
 * hooks for subclasses, and setVisibility ties alpha to visibility.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Animation fader
 */
public class FaderTextureView extends TextureView {
    /**
     * Listener for fader changes, left for subclasses to set and use.
     */
    protected FaderChangeListener listener;
    /**
     * Starts at 255, the largest 8-bit alpha value.
     */
    protected int alpha = 255;
    private FadeThread fadeThread;
    private StepperThread stepperThread;

    public FaderTextureView(Context context) {
        super(context);
    }

    public FaderTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaderTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFadeStart(int params) {

    }

    /**
     * Each call replaces fadeThread, so clearAnimation stops only the most recently started fade.
     */
    public final void startFadeThread(int from, int to) {
        fadeThread = new FadeThread(this, 20, from, to);
        fadeThread.start();
    }

    /**
     * Each call replaces stepperThread, so clearAnimation cancels only the most recent one.
     */
    public final void startZoomThread(final int center, int start, int end, boolean isOut) {
        stepperThread = new StepperThread(this, start, end, 20, center, true);
        stepperThread.start();

    }

    protected void onFadeEnd(int params) {

    }

    /**
     * The null checks cover the case where a thread was never started.
     */
    @Override
    public void clearAnimation() {
        if (stepperThread != null) {
            stepperThread.cancel();
        }
        if (fadeThread != null) {
            fadeThread.stopFade();
        }
    }

    /**
     * Alpha is set to 1 when the view becomes visible, so a view shown again after a hide does not
     * stay at alpha 0.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            setAlpha(1.f);
        } else {
            setAlpha(0.f);
        }
        super.setVisibility(visibility);
    }
}
