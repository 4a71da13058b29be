/*
 * Drives the forward button of the video import screen. A press jumps the decoder view to
 * startTargetMillis, requests a frame and marks playback to resume. A release pauses, then posts a
 * ForwardResumeRunnable that returns to Preview after 500 ms.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

final class ForwardTouchListener implements View.OnTouchListener {
    final VideoImportActivity activity;

    ForwardTouchListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        // Other actions are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.decoderView.seekQuick(this.activity.startTargetMillis);
            this.activity.decoderView.advanceFrame();
            this.activity.resumeAfterSeek = true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            this.activity.resumeAfterSeek = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.activity.setState(VideoImportState.Pause);
            this.activity.uiHandler.postDelayed(new ForwardResumeRunnable(this), 500);
        }
        // Returning true consumes every event, so the view keeps delivering the MOVE and UP events
        // of the same gesture.
        return true;
    }
}
