package com.draratro.motionshot.video;

import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.record.AnalyzeCallback;

/**
 * Ends the import screen when analysis reports back. Any non-null result calls openEditActivity and
 * then finish; the partial and full branches do the same.
 */
final class AnalyzeListener implements AnalyzeCallback {
    private SportsImportActivity activity;

    AnalyzeListener(SportsImportActivity activity) {
        this.activity = activity;
    }

    @Override // com.draratro.motionshot.record.AnalyzeCallback
    public final void onReset() {
        if (this.activity.state == ImportState.Analyzing) {
            this.activity.finish();
        }
    }

    @Override // com.draratro.motionshot.record.AnalyzeCallback
    public final void onResult(SClipResult res) {
        if (this.activity.analyzeDialog != null && this.activity.analyzeDialog.isShowing()) {
            this.activity.analyzeDialog.dismiss();
        }
        if (res == null) {
            this.activity.finish();
        } else if (res.frameNum < this.activity.frameCount - 4) {
            this.activity.openEditActivity();
            this.activity.finish();
        } else {
            this.activity.openEditActivity();
            this.activity.finish();
        }
    }
}
