/*
 * Passes a click to the editor and switches its fade mode to EffectType.GRID; the clicked view is
 * not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class GridModeClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    GridModeClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.GRID);
    }
}
