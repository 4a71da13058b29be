/*
 * Copies the row tapped in the animation resolution dialog into the opener's selectedIndex; the
 * confirm listener reads it on OK, and nothing is saved before that.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;

final class AnimationChoiceListener implements DialogInterface.OnClickListener {
    
    private AnimationResolutionDialogOpener owner;
    
    AnimationChoiceListener(AnimationResolutionDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.selectedIndex = which;
    }
    
}
