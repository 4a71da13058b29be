/*
 * Runnable posted when focus completes. While the activity is Ready, it shows the focus frame with
 * the focused image and the focus-locked notification text.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;

final class ShowFocusLockedTask implements Runnable {

    private RecordActivityCallback owner;

    ShowFocusLockedTask(RecordActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The state is read when the task runs, not when it was posted, so a state change in
        // between skips the update.
        if (this.owner.activity.mState == RecordState.Ready) {
            this.owner.activity.mFocusImage.setVisibility(View.VISIBLE);
            this.owner.activity.mFocusImage.setImageResource(R.drawable.frame_focused);
            this.owner.activity.mFocusNotification.setText(R.string.record_focus_locked);
            this.owner.activity.mFocusNotification.setVisibility(View.VISIBLE);
        }
    }
}
