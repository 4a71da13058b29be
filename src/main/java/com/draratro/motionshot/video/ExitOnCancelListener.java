/*
 * Leaves the video import when a dialog is cancelled, by calling exitImport on the activity given
 * at construction.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    private VideoImportActivity activity;

    ExitOnCancelListener(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        this.activity.exitImport();
    }
}
