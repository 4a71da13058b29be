package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.WindowManager;

/**
 * Used to accept analysis results. Runs the same steps as a complete analysis, then clears
 * FLAG_KEEP_SCREEN_ON.
 */
final class AnalyzedDialogClickListener implements DialogInterface.OnClickListener {

    private RecordActivity activity;

    AnalyzedDialogClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startEditActivity();
        this.activity.updateUiState(RecordState.Analyzed);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
