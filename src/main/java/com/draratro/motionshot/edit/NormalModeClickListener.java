package com.draratro.motionshot.edit;

import android.view.View;

/**
 * Switches the fade mode to NORMAL on click.
 */
final class NormalModeClickListener implements View.OnClickListener {
    private EditActivity2 editor;

    NormalModeClickListener(EditActivity2 editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.NORMAL);
    }
}
