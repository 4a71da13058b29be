/*
 * Turns the tapped row into the pending strobe flag: row 0 is the on label and row 1 the off
 * label, in the order StrobeDialogOpener sets.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class StrobeChoiceListener implements DialogInterface.OnClickListener {
    
    private StrobeDialogOpener owner;
    
    StrobeChoiceListener(final StrobeDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        owner.strobeOn = (whichButton == 0);
    }
    
}
