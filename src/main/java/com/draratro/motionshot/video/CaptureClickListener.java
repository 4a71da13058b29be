/*
 * Capture button handler: asks DecoderCallback to end the running recording after its next saved
 * frame, then hides the button.
 */
package com.draratro.motionshot.video;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {

    private VideoImportActivity activity;

    CaptureClickListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.stopRequested = true;
        activity.captureButton.setVisibility(View.INVISIBLE);
    }
}
