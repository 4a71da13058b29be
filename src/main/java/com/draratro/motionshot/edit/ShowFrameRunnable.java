/*
 * Shows one effect on the DrawView. It stops any running timer, then starts looping playback for
 * an animated effect or posts the current bitmap for a still one, and afterwards calls the
 * listener's onHide.
 */
package com.draratro.motionshot.edit;

/**
 * show frame on edit
 *
 */
final class ShowFrameRunnable implements Runnable {
    private DrawView drawView;
    private ClipEffect   effect;

    /**
     * constructor
     *
     * @param dv DrawView
     * @param ep effect params
     */
    ShowFrameRunnable(DrawView dv, ClipEffect ep) {
        drawView = dv;
        effect = ep;
    }

    @Override
    public void run() {
        String str = "DrawView.show: " + effect.frameStep + " start: " + effect.startFrame +
                " end: " + effect.endFrame;
        drawView.stopTimer();
        if (ClipEffect.isAnimated(effect.type)) {
            drawView.startAnimation(effect, true);
        } else {
            // When there is no current bitmap, nothing is posted, but onHide is still called
            // below.
            if (DrawView.getCurrentBitmap() != null) {
                DrawView.postFrame(drawView, DrawView.getCurrentBitmap());
            }
        }
        if (drawView.listener != null) {
            drawView.listener.onHide();
        }
    }
}
