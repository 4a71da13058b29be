package com.draratro.motionshot.video;

import android.content.DialogInterface;

/**
 * Cancelling the dialog also ends the import through exitImport.
 */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    private VideoImportActivity activity;

    DismissOnCancelListener(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.exitImport();
    }
}
