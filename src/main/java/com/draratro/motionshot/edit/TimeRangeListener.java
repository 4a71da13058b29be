/*
 * Connects the time range fader to the editor. Starting a drag cancels the pending hide and asks
 * for the TIME screen, and ending a drag schedules the auto-hide. Value changes turn the start and
 * end fractions into frame indices and millisecond labels, then redraw through updateDrawer.
 * Intermediate values are handled only when a cache exists and at most every 50 ms, while a
 * release is always handled.
 */
package com.draratro.motionshot.edit;

import com.draratro.motionshot.Util.AppUtils;

final class TimeRangeListener implements FaderChangeListener
{
    TimeRangeListener(BaseEditActivity editor)
    {
        this.editor = editor;
    }

    @Override
    public final void onDragEnd()
    {
        this.editor.restartDelayed();
    }

    @Override
    public final void onDragStart()
    {
        this.editor.handler.removeCallbacks(this.editor.hideRunnable);
        this.editor.setScreen(EditMode.TIME);
    }

    @Override
    public final void onValueChange(double start, double end, boolean fixed)
    {
        this.editor.scrubbing = (!fixed);
        if ((fixed) || (BaseEditActivity.hasCache()))
        {
            // Throttle intermediate updates to one every 50 ms
            long now = System.currentTimeMillis();
            long elapsed = now - this.lastUpdateMs;
            if ((fixed) || (elapsed >= 50L))
            {
                this.lastUpdateMs = now;
                ClipEffect ep = new ClipEffect(BaseEditActivity.currentParams);
                int oldStart = ep.startFrame;
                int oldEnd = ep.endFrame;
                // Fractions scale to frame indices. For example, with 80 frames, start 0.25 gives
                // round(79 × 0.25) = 20.
                ep.startFrame = ((int)Math.round((-1 + this.editor.getFrameCount(ep)) * start));
                ep.endFrame = ((int)Math.round((-1 + this.editor.getFrameCount(ep)) * end));
                // For example, with durationMs 8000, end 0.5 gives 4000 ms. The start label is
                // capped at maxDuration.
                long endMs = (long)(BaseEditActivity.durationMs * end);
                long startMs = (long)(BaseEditActivity.durationMs * start);
                long startLabelMs = startMs > this.editor.maxDuration ? this.editor.maxDuration : startMs;
                this.editor.startTimeText = AppUtils.formatTenths(startLabelMs, endMs);
                this.editor.endTimeText = AppUtils.formatTenths(endMs, this.editor.maxDuration);
                this.editor.startTimeView.setText(this.editor.startTimeText);
                this.editor.endTimeView.setText(this.editor.endTimeText);
                this.editor.handler.removeCallbacks(this.editor.hideRunnable);
                // Redraws only when a frame index changed, or on the release of a stripe or grid
                // effect.
                if ((ep.startFrame != oldStart) || (ep.endFrame != oldEnd) || ((ep.isStripeOrGrid()) && (fixed)))
                {
                    // Equal indices are spread one frame apart: the end moves up unless it is the
                    // last frame, in which case the start moves down. For example, both at 79 of
                    // 80 gives 78 to 79.
                    if (ep.startFrame == ep.endFrame)
                    {
                        if (ep.endFrame < -1 + this.editor.getFrameCount(ep))
                        {
                            ep.endFrame = (1 + ep.startFrame);
                        }
                        else
                        {
                            ep.startFrame = (-1 + ep.endFrame);
                        }
                    }
                    ep.isFaderDragging = (!fixed);
                    this.editor.updateDrawer(ep);
                }
                // A release that the drawer does not draw schedules the hide here; a drawn one
                // schedules it once drawn.
                if ((fixed) && (BaseEditActivity.currentParams != ep))
                {
                    this.editor.restartDelayed();
                }
            }
        }
    }

    private BaseEditActivity editor;

    /**
     * Starts at 0, so the first change always passes the 50 ms throttle.
     */
    private long lastUpdateMs;
}
