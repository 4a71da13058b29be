/*
 * Handles the result of clip analysis for RecordActivity. It trims failed frames from the result,
 * counts the finished analysis and closes any open error dialog. Then, based on how many frames
 * remain, it shows an error, shows a warning, or goes on to editing. onReset moves the activity
 * from Analyzing back to Ready after releasing the controller's resources.
 */
package com.draratro.motionshot.record;

import android.view.WindowManager;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.engine.SClipResult;

final class AnalysisResultListener implements AnalyzeCallback {

    private RecordActivity activity;

    AnalysisResultListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(SClipResult clipResult) {
        if (clipResult != null) {
            clipResult.removeFailedFrames();
        }
        Helpers.countAnalysisDone(this.activity);
        if ((this.activity.mErrorDialog != null)
                && (this.activity.mErrorDialog.isShowing())) {
            this.activity.mErrorDialog.dismiss();
        }
        // Fewer than six usable frames, or no result at all, counts as an error. The clip released
        // here is whichever one ClipResultHolder currently holds.
        if ((clipResult == null) || (clipResult.frameNum < 6)) {
            this.activity.showAnalyzeError();
            if (ClipResultHolder.getInstance().getClipResult() != null) {
                ClipResultHolder
                .getInstance().getClipResult().release();
            }
            return;
        }
        // Example: with mFrameCount 30, a result of 25 frames is below 26 and gives a warning,
        // while 26 or more go straight to editing.
        if (clipResult.frameNum < this.activity.mFrameCount - 4) {
            this.activity.showAnalyzeWarning();
        } else {
            this.activity.startEditActivity();
            this.activity.updateUiState(RecordState.Analyzed);
            // Clears FLAG_KEEP_SCREEN_ON once analysis is done.
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    public final void onReset() {
        // A reset outside the Analyzing state does nothing.
        if (activity.mState == RecordState.Analyzing) {
            activity.mController.releaseResources();
            activity.updateUiState(RecordState.Ready);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

}
