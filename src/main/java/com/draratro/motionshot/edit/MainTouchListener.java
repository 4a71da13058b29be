/*
 * On ACTION_DOWN (action 0), switches the editor to the MAIN screen and consumes the event. Every
 * other action returns false and leaves the touch unconsumed.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class MainTouchListener implements View.OnTouchListener {
    private BaseEditActivity editor;

    MainTouchListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        boolean isDown = true;
        if (ev.getAction() == 0) {
            this.editor.setScreen(EditMode.MAIN);
        } else {
            isDown = false;
        }
        return isDown;
    }
}
