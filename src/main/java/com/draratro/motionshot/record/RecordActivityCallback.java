/*
 * Receives preview and capture events from the record view and drives RecordActivity in response:
 * camera readiness, preview stop, focus completion, frames and errors. UI changes for preview stop
 * and focus are posted to the activity's handler. Focus completion either starts a pending capture
 * or shows the focus-locked indicator and schedules a fade.
 */
package com.draratro.motionshot.record;

import java.util.List;

import com.draratro.motionshot.Util.AppUtils;

final class RecordActivityCallback implements RecordViewListener {

    final RecordActivity activity;

    RecordActivityCallback(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPreviewReady() {
        // With no ready camera, or with the camera disabled, it only shows the no-camera dialog.
        // Otherwise it saves the supported sizes, sets the preview size and starts the focus
        // preview, then closes any leftover no-camera dialog.
        if ((!this.activity.mPreview.isCameraReady())
                || (RecordActivity.isCameraDisabled(this.activity))) {
            this.activity.showNoCameraDialog();
        } else {
            List frameList = this.activity.mPreview.getSupportedSizes();
            AppUtils.saveResolutionList(this.activity, frameList);
            this.activity.initPreviewSize();
            this.activity.startFocusPreview();
            if ((this.activity.mNoCameraDialog != null)
                    && (this.activity.mNoCameraDialog.isShowing())) {
                this.activity.mNoCameraDialog.dismiss();
            }
        }
    }

    @Override
    public final void onPreviewStopped() {
        this.activity.mHandler.post(new ShowTouchFrameTask(this));
    }

    @Override
    public final void onFocused() {
        // A shot requested before focus finished is taken now. The flag is cleared after capture
        // starts.
        if (this.activity.mShootPending) {
            this.activity.startCapture();
            this.activity.mShootPending = false;
        } else {
            this.activity.mHandler.post(new ShowFocusLockedTask(this));
            this.activity.mPendingRunnable = new FadeInRunnable(this);
            // The fade runnable is stored in mPendingRunnable and runs 1500 ms after focus.
            this.activity.mHandler.postDelayed(this.activity.mPendingRunnable, 1500L);
        }
    }

    @Override
    public final void onFrame() {
        this.activity.mShootPending = false;
    }

    @Override
    public final void onError() {
        // An error during analysis applies the Analyzing state again; any other error returns the
        // UI to Ready.
        if (this.activity.mState == RecordState.Analyzing) {
            this.activity.updateUiState(RecordState.Analyzing);
            return;
        }
        this.activity.updateUiState(RecordState.Ready);
    }
}
