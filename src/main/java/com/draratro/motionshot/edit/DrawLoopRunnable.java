/*
 * Drains the DrawView's two effect slots. On each pass it draws currentEffect if there is one,
 * then moves pendingEffect into currentEffect and calls clearPendingEffect, repeating while either
 * slot is non-null. isDrawing is true during a pass and false between passes and after the loop.
 * Animated effects start looping playback, other effects show a single frame, and the view
 * listener's onHide follows each drawn effect.
 */
package com.draratro.motionshot.edit;

/**
 * Runnable for drawing loop
 *
 */
final class DrawLoopRunnable implements Runnable {
    private DrawView drawView;

    /**
     * constructor
     *
     * @param dv DrawView
     */
    DrawLoopRunnable(DrawView dv) {
        drawView = dv;
    }

    /* (非 Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {

        drawView.isDrawing = false;
        while (drawView.currentEffect != null || drawView.pendingEffect != null) {
            drawView.isDrawing = true;
            if (drawView.currentEffect != null) {
                try {
                    // The grid touch request is cleared only when the effect is neither a stripe
                    // nor a grid.
                    if (!drawView.currentEffect.isStripeOrGrid()) {
                        drawView.gridTouchListener.clearRequest();
                    }

                    // Stopping the timer first ends playback of the previous effect before the new
                    // one is drawn.
                    drawView.stopTimer();
                    if (ClipEffect.isAnimated(drawView.currentEffect.type)) {
                        drawView.startAnimation(drawView.currentEffect, true);
                    } else {
                        DrawView.showEffectFrame(drawView, drawView.currentEffect);
                    }
                    if (drawView.listener != null) {
                        drawView.listener.onHide();
                    }
                } catch (Throwable e) {
                    // drawing errors are ignored
                }
            }
            // Whatever was pending becomes the next effect to draw; a null pending value leaves
            // currentEffect null.
            drawView.currentEffect = drawView.pendingEffect;
            DrawView.clearPendingEffect(drawView, null);
            drawView.isDrawing = false;
        }

    }
}
