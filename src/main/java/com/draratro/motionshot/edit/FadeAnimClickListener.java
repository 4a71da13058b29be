/*
 * Passes a click to the editor and switches its fade mode to EffectType.FADEANIM; the clicked view
 * is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class FadeAnimClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    FadeAnimClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.FADEANIM);
    }
}
