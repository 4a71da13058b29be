/*
 * Update-dialog button listener that cancels the dialog, closing it without opening the store.
 */
package com.draratro.motionshot.task;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(UpdateCheckTask task) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
