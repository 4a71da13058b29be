/*
 * Toggles the editor screen on click. It does nothing while the editor is tracking, animating or
 * scrubbing, or when the current effect is a stripe or grid.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    PlayClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        if (this.editor.tracking || this.editor.animating || this.editor.scrubbing || BaseEditActivity.currentParams.isStripeOrGrid()) {
            return;
        }
        this.editor.toggleScreen();
    }
}
