/*
 * Runnable that builds the splash dialog and, unless the activity is finishing, shows it with a
 * single Close button wired to SaveVersionClickListener. The shown dialog is kept in
 * RecordActivity.sUpdateDialog.
 */
package com.draratro.motionshot.record;

import android.app.AlertDialog;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

final class ShowCloseDialogTask implements Runnable {

    final RecordActivity activity;

    ShowCloseDialogTask(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = AppUtils.buildSplashDialog(this.activity);
        if (!activity.isFinishing()) {
            // Not cancelable, so back and outside touches leave it open and the Close button
            // closes it.
            builder.setCancelable(false);
            RecordActivity.sUpdateDialog = builder.setNeutralButton(R.string.close,
                    new SaveVersionClickListener(ShowCloseDialogTask.this)).show();
        }
    }
}
