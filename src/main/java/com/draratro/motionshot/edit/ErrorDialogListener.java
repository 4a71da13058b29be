package com.draratro.motionshot.edit;

import android.content.DialogInterface;

/**
 * Listener for clip save error
 *
 */
final class ErrorDialogListener implements DialogInterface.OnClickListener {
    private SaveCallback callback;

    /**
     * Constructor
     *
     * @param listener owner
     */
    ErrorDialogListener(SaveCallback listener) {
        callback = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // After a save error only animation effects resume the preview.
        if (BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
            callback.listener.activity.scheduleResume();
        }
    }

}
