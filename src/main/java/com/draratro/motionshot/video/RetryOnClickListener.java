/*
 * Restarts the sports import from a dialog button. It first calls AppUtils.markFirstLaunchDone
 * with false for the activity, then calls scheduleImport.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

final class RetryOnClickListener implements DialogInterface.OnClickListener {
    private SportsImportActivity activity;

    RetryOnClickListener(SportsImportActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.markFirstLaunchDone(this.activity, false);
        this.activity.scheduleImport();
    }
}
