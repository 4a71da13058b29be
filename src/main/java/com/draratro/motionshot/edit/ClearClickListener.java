/*
 * On click, stops the timer of the editor's drawView first and then calls the editor's onBack; the
 * clicked view is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    ClearClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.drawView.stopTimer();
        this.editor.onBack();
    }
}
