/*
 * Next button handler: enters Recording from the chosen start, then hides the seek bar and action
 * bar and shows the capture button, which setState leaves disabled.
 */
package com.draratro.motionshot.video;

import android.view.View;

import com.draratro.motionshot.R;

final class NextClickListener implements View.OnClickListener {
    private VideoImportActivity activity;

    NextClickListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.setState(VideoImportState.Recording);
        activity.seekBar.setVisibility(View.INVISIBLE);
        activity.captureButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.linearLayoutActionBarEdit).setVisibility(
                View.INVISIBLE);
    }
}
