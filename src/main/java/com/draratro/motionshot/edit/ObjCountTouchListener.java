/*
 * Starts the layout's button flip for the object-count state on every touch event. It returns
 * false, so the touch is not consumed.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class ObjCountTouchListener implements View.OnTouchListener {
    private VerticalFaderLayout layout;

    ObjCountTouchListener(VerticalFaderLayout verticalFaderLayout) {
        this.layout = verticalFaderLayout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.layout.startButtonFlipAnimation(EditState.OBJCOUNT);
        return false;
    }
}
