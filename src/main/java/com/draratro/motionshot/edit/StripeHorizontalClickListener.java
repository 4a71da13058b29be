/*
 * Passes a click to the editor and switches its fade mode to EffectType.STRIPE_H; the clicked view
 * is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class StripeHorizontalClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    StripeHorizontalClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.STRIPE_H);
    }
}
