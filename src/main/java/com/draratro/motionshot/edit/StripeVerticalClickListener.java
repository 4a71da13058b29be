/*
 * Passes a click to the editor and switches its fade mode to EffectType.STRIPE_V; the clicked view
 * is not read.
 */
package com.draratro.motionshot.edit;

import android.view.View;

final class StripeVerticalClickListener implements View.OnClickListener {
    private BaseEditActivity editor;

    StripeVerticalClickListener(BaseEditActivity editorObj) {
        this.editor = editorObj;
    }

    @Override
    public final void onClick(View v) {
        this.editor.changeFadeMode(EffectType.STRIPE_V);
    }
}
