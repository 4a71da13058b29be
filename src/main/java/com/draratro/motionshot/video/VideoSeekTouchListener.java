/*
 * Turns single-finger touches on a DecodeSeekView into seek callbacks. A down switches the handle
 * to its pressed image and calls onSeekStart. Moves, throttled to one per 100 ms, map X onto the
 * track and report changes through onProgressChanged. An up computes the final position, calls
 * onSeekTo and restores the normal handle. The view keeps progress in maxProgress units, while
 * listeners receive whole percent.
 */
package com.draratro.motionshot.video;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handling for the seek bar of a {@link DecodeSeekView}.
 */
final class VideoSeekTouchListener implements View.OnTouchListener {
    /** Host */
    private DecodeSeekView seekView;

    /**
     * True between a down and its up; without it, moves and the up's onSeekTo are ignored.
     */
    private boolean touching;
    /**
     * Wall-clock time of the last handled move. Zeroing it on down lets the first move through.
     */
    private long lastEventTime;

    VideoSeekTouchListener(DecodeSeekView seekView) {
        this.seekView = seekView;
        this.touching = false;
    }

    @Override
    public final synchronized boolean onTouch(View v, MotionEvent event) {
        // only handle simple cases.
        if (event.getPointerCount() != 1) {
            return false;
        }
        int progress;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastEventTime = 0;
            touching = true;
            if (seekView.seekListener != null) {
                seekView.handleCurrent = seekView.handlePressed;
                seekView.seekListener.onSeekStart();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touching) {
                long currentEventTime = System.currentTimeMillis();
                // throttle move events
                if (currentEventTime - lastEventTime < 100) {
                    return true;
                }
                lastEventTime = currentEventTime;
                int moveX = (int) event.getX() - seekView.progressRect.left;
                // X is clamped to the track, so ratio stays within 0..1 and progress within
                // 0..maxProgress.
                moveX = moveX < 0 ? 0 : moveX;
                moveX = moveX > seekView.progressRect.width() ? seekView.progressRect
                        .width() : moveX;
                float ratio = moveX / (float) seekView.progressRect.width();
                progress = (int) (seekView.maxProgress * ratio);
                // Positions under 1100 units, or any position when maxProgress is below 2000, snap
                // to 0. For example, with maxProgress 10000 and a 500 px track, x 50 gives 1000
                // and becomes 0, while x 60 gives 1200, which is 12 percent.
                if (progress < 1100
                        || seekView.maxProgress < 2000) {
                    progress = 0;
                    ratio = 0.0f;
                }
                if (progress != seekView.progress) {
                    seekView.progress = progress;
                    seekView.drawProgress(seekView.progress);
                    if (seekView.seekListener != null) {
                        // Because percent is whole, SeekBarListener moves the start in steps of 1
                        // % of the video, which is 100 ms for a 10 s clip.
                        seekView.seekListener.onProgressChanged(
                                (int) (100.0f * ratio), true);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touching) {
                touching = false;
                int moveX = (int) event.getX() - seekView.progressRect.left;
                moveX = moveX < 0 ? 0 : moveX;
                moveX = moveX > seekView.progressRect.width() ? seekView.progressRect
                        .width() : moveX;
                float ratio = moveX / (float) seekView.progressRect.width();
                progress = (int) (seekView.maxProgress * ratio);
                if (progress < 1100
                        || seekView.maxProgress < 2000) {
                    ratio = 0.0f;
                    progress = 0;
                }
                seekView.progress = progress;
                if (seekView.seekListener != null) {
                    seekView.seekListener.onSeekTo((int) (100.0f * ratio));
                }
            }

            // The handle is restored and redrawn on every up, even without a preceding down.
            seekView.handleCurrent = seekView.handleNormal;

            seekView.drawProgress(seekView.progress);
        } else {
            // do nothing.
            return false;
        }
        return true;
    }

}
