/*
 * Passes a click on its view to the editor and switches the editor's fade mode to
 * EffectType.ANIMATION; the clicked view is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class AnimationModeClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    AnimationModeClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.ANIMATION);
    }
}
