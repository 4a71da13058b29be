/*
 * Receives the analysis controller's callbacks for an imported video. onReset backs out of
 * Analyzing to the start picker. onResult drops failed frames and then shows an error dialog, asks
 * through showPartialFailureDialog whether to edit a partial result, or opens EditActivity
 * directly, just as EditAfterAnalyzeListener does.
 */
package com.draratro.motionshot.video;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.SClipResult;

final class VideoAnalyzeCallback implements
        com.draratro.motionshot.record.AnalyzeCallback {
    private VideoImportActivity activity;

    VideoAnalyzeCallback(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReset() {
        // Only an analysis in progress is undone; in other states a reset changes nothing.
        if (activity.state == VideoImportState.Analyzing) {
            activity.recorder.releaseResources();
            // A decoder that is still ready just returns to the last decoded time; otherwise the
            // video is loaded again from its URI.
            if (activity.decoderView.isReady()) {
                activity.decoderView.seekTo(activity.currentTime);
                activity.setState(VideoImportState.Ready);
            } else {
                activity.startDecoding();
            }
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final void onResult(SClipResult result) {

        if (result != null) {
            // remove failed frame information
            result.removeFailedFrames();
        }

        // Fewer than six usable frames counts as failure, matching the more-than-five frames
        // required before analysis starts. The previous error dialog is dismissed first, and the
        // held result is released.
        if (result == null || result.frameNum < 6) {
            AppUtils.dismissSafely(activity.analyzeErrorDialog);

            AlertDialog.Builder builder = new FullscreenAlertBuilder(
                    activity);
            builder.setTitle(R.string.analyze_error_title);
            builder.setMessage(R.string.analyze_error_message_video);
            builder.setPositiveButton(R.string.ok,
                    new ExitOnClickListener(activity));
            builder.setOnCancelListener(new ExitOnCancelListener(
                    activity));
            if (!activity.isFinishing()) {
                activity.analyzeErrorDialog = builder.show();
            }
            if (ClipResultHolder.getInstance().getClipResult() != null) {
                ClipResultHolder.getInstance().getClipResult().release();
            }
        } else {
            // Losing more than four frames needs the user's confirmation. For example, 13 kept of
            // 20 recorded fails 13 < 16, so the dialog is shown.
            if (result.frameNum < activity.frameCount - 4) {
                activity.showPartialFailureDialog();
            } else {
                Intent intent = new Intent(activity, EditActivity.class);
                long duration = activity.recordDuration;

                // Duration scaling reads the result kept by ClipResultHolder rather than the
                // argument, and the duration extra is added only when the holder has one.
                SClipResult result2 = ClipResultHolder.getInstance()
                        .getClipResult();
                if (result2 != null) {
                    if (result2.frameNum < activity.frameCount - 4) {
                        duration = activity.recordDuration * result2.frameNum
                                / (activity.frameCount - 4);
                    }
                    intent.putExtra("duration", duration);
                }

                PixelFormat colorFormat = activity.recorder
                        .getAnalyzeParams().colorType;
                intent.putExtra("imageFormat",
                        PixelFormat.toCode(colorFormat));

                intent.setAction("android.intent.action.VIEW");

                activity.startActivityForResult(intent, 5965);
                activity.setState(VideoImportState.Analyzed);

                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.recorder.finishAnalyze();
            }
        }
    }
}
