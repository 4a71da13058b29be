/*
 * Touch handler for the mode menu button. Pressing darkens the button's drawable. Releasing clears
 * that tint, cancels any pending shot, opens the mode selector on "motionshot" if it is not
 * already open, and switches the UI to ModeSelect.
 */
package com.draratro.motionshot.record;

import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

final class ModeSelectorTouchListener implements View.OnTouchListener {

    private RecordActivity activity;

    ModeSelectorTouchListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Lays a translucent black colour over the icon's own pixels with SRC_ATOP, giving
                // a pressed look.
                activity.mSomcMenuButton.getDrawable()
                .setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
                break;
            case MotionEvent.ACTION_UP:
                activity.mSomcMenuButton.getDrawable().clearColorFilter();
                this.activity.mShootPending = false;
                if (activity.mModeSelector != null && !activity.mModeSelector.isOpened()) {
                    activity.mModeSelector.open("motionshot");
                }
                activity.updateUiState(RecordState.ModeSelect);
                break;
        }
        // Every event is consumed, including moves, so the view gets no further touch handling.
        return true;
    }
}
