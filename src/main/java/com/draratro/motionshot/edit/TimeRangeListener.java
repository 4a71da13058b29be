package com.draratro.motionshot.edit;

import com.draratro.motionshot.Util.AppUtils;

/**
 * Turns the time range fader's fractions (0 to 1) into frame indexes and time labels for the
 * editor.
 */
final class TimeRangeListener implements FaderChangeListener
{
    TimeRangeListener(BaseEditActivity paramBaseEditActivity)
    {
        this.editor = paramBaseEditActivity;
    }

    @Override
    public final void onDragEnd()
    {
        this.editor.restartDelayed();
    }

    @Override
    public final void onDragStart()
    {
        // Starting a drag cancels the pending auto-hide and opens the time screen. Finishing a
        // drag schedules the hide again.
        this.editor.handler.removeCallbacks(this.editor.hideRunnable);
        this.editor.setScreen(EditMode.TIME);
    }

    @Override
    public final void onValueChange(double paramDouble1, double paramDouble2, boolean paramBoolean)
    {
        // When the flag is false the change counts as scrubbing. Without a cache, such changes are
        // ignored.
        this.editor.scrubbing = (!paramBoolean);
        if ((paramBoolean) || (BaseEditActivity.hasCache()))
        {
            // Throttle intermediate updates to one every 50 ms
            long l1 = System.currentTimeMillis();
            long l2 = l1 - this.lastUpdateMs;
            // Values with the flag set always pass. Other values are skipped unless 50 ms have
            // passed since the last accepted update.
            if ((paramBoolean) || (l2 >= 50L))
            {
                this.lastUpdateMs = l1;
                ClipEffect ep = new ClipEffect(BaseEditActivity.currentParams);
                int i = ep.startFrame;
                int j = ep.endFrame;
                // For example, 121 frames at 0.25 gives round(120 × 0.25) = 30.
                ep.startFrame = ((int)Math.round((-1 + this.editor.getFrameCount(ep)) * paramDouble1));
                ep.endFrame = ((int)Math.round((-1 + this.editor.getFrameCount(ep)) * paramDouble2));
                long l3 = (long)(BaseEditActivity.durationMs * paramDouble2);
                long l4 = (long)(BaseEditActivity.durationMs * paramDouble1);
                // Only the start time is capped at maxDuration for its label.
                long l5 = l4 > this.editor.maxDuration ? this.editor.maxDuration : l4;
                this.editor.startTimeText = AppUtils.formatTenths(l5, l3);
                this.editor.endTimeText = AppUtils.formatTenths(l3, this.editor.maxDuration);
                this.editor.startTimeView.setText(this.editor.startTimeText);
                this.editor.endTimeView.setText(this.editor.endTimeText);
                this.editor.handler.removeCallbacks(this.editor.hideRunnable);
                // Redraws only when a frame index moved, or for stripe or grid effects when the
                // flag is set.
                if ((ep.startFrame != i) || (ep.endFrame != j) || ((ep.isStripeOrGrid()) && (paramBoolean)))
                {
                    // Equal start and end frames are widened by one frame: forward, or backward at
                    // the last frame. For example, 119 and 119 out of 120 frames gives 118 to 119.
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
                    // The border is drawn only while the flag is false.
                    ep.isFaderDragging = (!paramBoolean);
                    this.editor.updateDrawer(ep);
                }
                // A release that the drawer does not draw schedules the hide here; a drawn one
                // schedules it once drawn.
                if ((paramBoolean) && (BaseEditActivity.currentParams != ep))
                {
                    this.editor.restartDelayed();
                }
            }
        }
    }

    private BaseEditActivity editor;

    private long lastUpdateMs;
}
