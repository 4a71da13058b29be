/*
 * Stores the tapped row of the output resolution dialog in the opener's selectedIndex;
 * ResolutionConfirmListener saves it only when OK is pressed.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class ResolutionChoiceListener implements DialogInterface.OnClickListener {
    
    private ResolutionDialogOpener owner;
    
    ResolutionChoiceListener(ResolutionDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.selectedIndex = which;
    }
    
}
