/*
 * Connects the thermal monitor to RecordActivity, passing each camera-overheat callback straight
 * to that activity.
 */
package com.draratro.motionshot.record;

import com.sonyericsson.sysmon.thermal.ThermalListener;

/**
 * Reports camera overheating by showing the high-temperature dialog.
 */
final class OverheatListener implements ThermalListener {

    private RecordActivity activity;

    OverheatListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraOverheated() {
        // Called directly with no posting, so it runs on whichever thread delivers the thermal
        // callback.
        this.activity.showHighTemperatureDialog();
    }
}
