/*
 * Back button handler that hands each tap to the activity's onBackPressed, so it gets the same
 * state-dependent handling as the system back key.
 */
package com.draratro.motionshot.video;

import android.view.View;

/** handling back events. */
final class BackClickListener implements View.OnClickListener {

    private VideoImportActivity activity;

    BackClickListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
