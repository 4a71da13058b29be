/*
 * Runnable posted when the preview stops. While the activity is Ready, it moves the focus frame to
 * the preview's last touch point, shows the touch-frame image and hides the focus notification.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.Point2;

final class ShowTouchFrameTask implements Runnable {

    private RecordActivityCallback owner;

    ShowTouchFrameTask(RecordActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.activity.mState == RecordState.Ready) {
            Point2 point2 = this.owner.activity.mPreview.getTouchPoint();
            if (point2 != null) {
                // positionFocusImage takes y before x. Without a touch point the frame keeps its
                // current position but is still shown.
                this.owner.activity.positionFocusImage(point2.y, point2.x);
            }
            this.owner.activity.mFocusImage.setVisibility(View.VISIBLE);
            this.owner.activity.mFocusImage.setImageResource(R.drawable.frame_touch);
            this.owner.activity.mFocusNotification.setVisibility(View.INVISIBLE);
        }
    }
}
