package com.draratro.motionshot.video;

import android.content.DialogInterface;

/**
 * Leaves the video import when any dialog button is pressed. The button id is ignored and
 * exitImport is called every time.
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {
    private VideoImportActivity activity;

    ExitOnClickListener(VideoImportActivity videoImportActivity) {
        this.activity = videoImportActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        this.activity.exitImport();
    }
}
