package com.draratro.motionshot.record;

import com.sonyericsson.sysmon.thermal.ThermalListener;

/**
 * Reports camera overheating by showing the high-temperature dialog.
 */
final class CaptureStateListener implements ThermalListener {

    private RecordActivity activity;

    CaptureStateListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraOverheated() {
        this.activity.showHighTemperatureDialog();
    }
}
