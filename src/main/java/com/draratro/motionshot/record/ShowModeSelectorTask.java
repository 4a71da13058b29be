/*
 * Runnable that shows the mode selector container on a black background and hides the record
 * controls through setControlsVisibility with INVISIBLE.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;

final class ShowModeSelectorTask implements Runnable {

    private RecordActivity activity;

    ShowModeSelectorTask(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.findViewById(R.id.modeselector_container).setVisibility(View.VISIBLE);
        // 0xFF000000 is fully opaque black.
        this.activity.findViewById(R.id.modeselector_container).setBackgroundColor(0xFF000000);
        this.activity.setControlsVisibility(View.INVISIBLE);
    }
}
