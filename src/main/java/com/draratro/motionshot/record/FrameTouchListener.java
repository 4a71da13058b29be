package com.draratro.motionshot.record;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sets and locks focus at a touch on the preview. Only ACTION_DOWN in Ready inside the preview
 * rect is consumed; everything else returns false so it passes on.
 */
final class FrameTouchListener implements View.OnTouchListener {

    private RecordActivity activity;

    FrameTouchListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        int x = (int) event.getX();
        int y = (int) event.getY();

        // A touch inside the preview sets and locks the focus point
        Rect previewRect = activity.mPreview.getPreviewRect();
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && activity.mState == RecordState.Ready
                && previewRect.contains(x, y)) {
            // In ASSERT_FOCUS the touch is still consumed, but focus is left unchanged.
            if (activity.mPreview.getState() != Preview.ASSERT_FOCUS) {
                activity.mPreview.setFocusArea(x, y);
                activity.mPreview.startFocusThread();
                activity.mFocusLocked = true;
            }
        } else {
            handled = false;
        }
        return handled;
    }
}
