/*
 * Click listener that forwards any click on its view to RecordActivity.handleShootPressed,
 * whichever view it is attached to.
 */
package com.draratro.motionshot.record;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {

    private RecordActivity activity;

    ControlClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleShootPressed();
    }
}
