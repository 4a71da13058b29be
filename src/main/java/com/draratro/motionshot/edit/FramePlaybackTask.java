/*
 * Timer task that advances one frame of an animated effect on each run, but only while the
 * DrawView reports that it is animating. It renders currentFrame and increments it until an end
 * bound that depends on the effect type. At the bound it either rewinds to startFrame and resets
 * the compositor bitmaps when looping, or stops the view's timer.
 */
package com.draratro.motionshot.edit;

import java.util.TimerTask;

/**
 * TimerTask for animation effect playback
 *
 */
final class FramePlaybackTask extends TimerTask {
    private DrawView drawView;
    private ClipEffect   effect;
    private boolean      looping;

    /**
     * Constructor
     *
     * @param dv   preview
     * @param effect effect
     * @param loop   loop flag
     */
    FramePlaybackTask(final DrawView dv, final ClipEffect effect, final boolean loop) {
        super();
        drawView = dv;
        this.effect = effect;
        looping = loop;
    }

    @Override
    public void run() {
        if (drawView.isAnimating()) {
            boolean animating = true;
            if (effect.type == EffectType.LOOPANIM) {
                // LOOPANIM plays only startFrame through startFrame + frameStep. For example,
                // startFrame 10 and frameStep 3 render frames 10 to 13 and stop when currentFrame
                // reaches 14.
                animating = drawView.currentFrame < effect.startFrame + effect.frameStep + 1;
            } else if (effect.type == EffectType.FADEANIM) {
                // FADEANIM runs five frameSteps past endFrame. For example, endFrame 30 and
                // frameStep 2 keep rendering until currentFrame reaches 40.
                animating = drawView.currentFrame < effect.endFrame + effect.frameStep * 5;
            } else {
                animating = drawView.currentFrame < effect.endFrame;
            }

            if (animating) {
                drawView.renderFrameAt(effect, drawView.currentFrame);
                drawView.currentFrame += 1;
            } else {
                if (looping) {
                    // When rewinding, startFrame is rendered in the same tick, so the loop does
                    // not skip a tick.
                    drawView.currentFrame = effect.startFrame;
                    FrameCompositor.resetBitmaps();
                    drawView.renderFrameAt(effect, drawView.currentFrame);
                    drawView.currentFrame += 1;
                } else {
                    drawView.stopTimer();
                }

            }

        }
    }
}
