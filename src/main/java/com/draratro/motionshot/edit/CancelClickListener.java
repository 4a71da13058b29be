/*
 * Handles the Cancel button of an export's progress dialog. It raises the task's cancelled flag,
 * which the frame loops check, and then closes the dialog.
 */
package com.draratro.motionshot.edit;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    private ExportTask task;

    CancelClickListener(ExportTask exportTask) {
        this.task = exportTask;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.task.cancelled = true;
        this.task.progressDialog.dismiss();
    }
}
