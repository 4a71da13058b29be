/*
 * Runs when a mode is picked in the capturing mode selector. It closes the selector if the
 * activity holds one and returns the UI to the Ready state, whatever mode string arrives.
 */
package com.draratro.motionshot.record;

import com.velnenor.camera.addon.capturingmode.CapturingModeSelector;

final class ModeSelectListener implements CapturingModeSelector.OnModeSelectListener {

    private RecordActivity activity;

    ModeSelectListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onModeSelect(String mode) {
        if (this.activity.mModeSelector != null) {
            this.activity.mModeSelector.close();
        }
        this.activity.updateUiState(RecordState.Ready);
    }
}
