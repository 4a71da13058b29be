package com.draratro.motionshot.video;

import android.content.DialogInterface;

/**
 * Any button on the dialog ends the import through exitImport.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
    private VideoImportActivity activity;

    DismissOnClickListener(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.exitImport();
    }
}
