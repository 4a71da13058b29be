/*
 * Handles the seek button of the video import screen. A press stops the preview, pauses and starts
 * a SeekTickRunnable loop after 300 ms. A release pauses and posts a PreviewResumeRunnable after
 * 500 ms.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

final class SeekTouchListener implements View.OnTouchListener {
    final VideoImportActivity activity;
    long seekStartTime;

    SeekTouchListener(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        // With no positive start target, every action drops back to Preview and no press or
        // release handling runs.
        if (this.activity.startTargetMillis <= 0) {
            this.activity.playbackActive = false;
            this.activity.setState(VideoImportState.Preview);
        } else {
            // A target below 1100 is first reset to 0, and the action is still handled afterwards.
            // For example, at 800 a DOWN clamps the target to 0, then sets playbackActive back to
            // true and schedules the ticks.
            if (this.activity.startTargetMillis < 1100) {
                this.activity.playbackActive = false;
                this.activity.updateStartTarget(0);
                this.activity.decoderView.advanceFrame();
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.activity.stopPreview();
                this.activity.setState(VideoImportState.Pause);
                this.activity.decoderView.advanceFrame();
                this.activity.playbackActive = true;
                this.activity.uiHandler.postDelayed(new SeekTickRunnable(this), 300);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Move events are ignored
            } else {
                // Actions other than DOWN, MOVE and UP, such as ACTION_CANCEL, change nothing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    this.activity.setState(VideoImportState.Pause);
                    this.activity.uiHandler.postDelayed(new PreviewResumeRunnable(this), 500);
                }
            }
        }
        return true;
    }
}
