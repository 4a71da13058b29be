/*
 * Update-dialog button listener that opens the market page for this app's package, using the
 * owning task's context, and then dismisses the dialog.
 */
package com.draratro.motionshot.task;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

final class OpenStoreClickListener implements DialogInterface.OnClickListener {
    /**
     * Only the task's package-visible context field is read through this reference.
     */
    private UpdateCheckTask owner = null;

    OpenStoreClickListener(UpdateCheckTask task) {
        owner = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.openMarket(owner.context.getPackageName(), owner.context);
        dialog.dismiss();
    }
}
