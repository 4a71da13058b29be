/*
 * Passes a click to the editor and switches its fade mode to EffectType.LOOPANIM; the clicked view
 * is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class LoopAnimClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    LoopAnimClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.LOOPANIM);
    }
}
