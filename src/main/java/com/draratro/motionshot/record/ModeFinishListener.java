/*
 * Runs when the capturing mode selector finishes. It closes the selector if RecordActivity holds
 * one and then finishes the activity in either case.
 */
package com.draratro.motionshot.record;

import com.velnenor.camera.addon.capturingmode.CapturingModeSelector;

final class ModeFinishListener implements CapturingModeSelector.OnModeFinishListener {

    private RecordActivity activity;

    ModeFinishListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeFinish() {
        if (this.activity.mModeSelector != null) {
            this.activity.mModeSelector.close();
        }
        activity.finish();
    }
}
