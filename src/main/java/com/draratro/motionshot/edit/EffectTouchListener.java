/*
 * On ACTION_DOWN (action 0), switches the editor to the EFFECT screen and consumes the event.
 * Every other action returns false and leaves the touch unconsumed.
 */
package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

final class EffectTouchListener implements View.OnTouchListener {
    private BaseEditActivity editor;

    EffectTouchListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent ev) {
        boolean isDown = true;
        if (ev.getAction() == 0) {
            this.editor.setScreen(EditMode.EFFECT);
        } else {
            isDown = false;
        }
        return isDown;
    }
}
