/*
 * Handles the OK button of the save-error dialog. It reaches the sports edit activity through the
 * handler's owner chain and schedules a resume only when the current effect is a plain ANIMATION.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    private SaveResultHandler owner;

    ErrorDialogClickListener(SaveResultHandler saveResultHandler) {
        this.owner = saveResultHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
            this.owner.owner.activity.scheduleResume();
        }
    }
}
