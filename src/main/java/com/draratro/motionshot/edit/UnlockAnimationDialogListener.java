/*
 * OK-button handler for the unlock warning dialog built by BillingWarningClickListener. It ignores
 * the button index and passes a fixed package identifier and the activity to AppUtils.openMarket.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

/**
 * in-app unlock
 */
final class UnlockAnimationDialogListener implements DialogInterface.OnClickListener {
    private BillingWarningClickListener listener;

    /**
     * constructor
     *
     * @param listener listener
     */
    UnlockAnimationDialogListener(BillingWarningClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtils.openMarket("com.draratro.motionshot.unlock.animation", listener.activity);
    }
}
