/*
 * Shows a cancellable warning dialog when the unlock button is clicked. Its OK button goes to
 * UnlockAnimationDialogListener, which reaches the activity through this listener, and its cancel
 * button has no handler.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * Listener for unlock button click
 *
 */
final class BillingWarningClickListener implements View.OnClickListener {
    /**
     * Package-visible so that UnlockAnimationDialogListener can read the owning activity through
     * this listener.
     */
    final EditActivity activity;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    BillingWarningClickListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener okListener = new UnlockAnimationDialogListener(this);
        AlertDialog.Builder dialogBuilder = new FullscreenAlertBuilder(activity);
        dialogBuilder.setTitle(R.string.edit_billing_animation_warning_title);
        dialogBuilder.setMessage(R.string.edit_billing_animation_warning_description).
                setCancelable(true).
                setPositiveButton(R.string.ok, okListener).
                setNegativeButton(R.string.cancel, null);
        // The dialog is not shown while the activity is finishing, so it is never attached to a
        // window that is being torn down.
        if (!activity.isFinishing()) {
            dialogBuilder.show();
        }
    }
}
