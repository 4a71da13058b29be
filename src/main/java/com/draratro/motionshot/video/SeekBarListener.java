/*
 * Connects the seek bar to the activity. Dragging moves the start target and shows the matching
 * frame. Releasing pauses, commits the start and schedules a return to Preview after one second.
 */
package com.draratro.motionshot.video;

final class SeekBarListener implements DecodeSeekListener {
    final VideoImportActivity activity;

    SeekBarListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSeekStart() {
        activity.decoderView.seekQuick(activity.startTargetMillis);
        activity.decoderView.advanceFrame();

        activity.setState(VideoImportState.Pause);
        activity.seekBar.resetValue();
    }

    @Override
    public final void onSeekTo(int progress) {
        activity.setState(VideoImportState.Pause);
        // The percent converts back to milliseconds; for example, 25 % of an 8000 ms video is
        // 2000.
        long newStartTime = (activity.videoDuration) * progress / 100;
        activity.updateStartTarget(newStartTime);
        activity.decoderView.seekQuick(activity.startTargetMillis);
        activity.seekingToStart = true;
        activity.decoderView.advanceFrame();
        activity.drawPreviewFrame();
        activity.seekingToStart = false;

        activity.uiHandler.postDelayed(new ResumePreviewRunnable(this), 1000);
    }

    @Override
    public final void onProgressChanged(int progress, boolean fromUser) {
        // fromUser is ignored, so every reported change moves the start and seeks.
        long newStartTime = (activity.videoDuration) * progress / 100;
        activity.updateStartTarget(newStartTime);
        activity.decoderView.seekQuick(activity.startTargetMillis);
        activity.decoderView.advanceFrame();
    }
}
