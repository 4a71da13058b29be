/*
 * Listener for the guide's OK button; it calls finishWithResult, so a tap behaves exactly like the
 * back key.
 */
package com.draratro.motionshot.setting;

import android.view.View;

final class GuideOkListener implements View.OnClickListener {
    
    private GuideActivity owner;
    
    GuideOkListener(final GuideActivity owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        owner.finishWithResult();
    }
    
}
