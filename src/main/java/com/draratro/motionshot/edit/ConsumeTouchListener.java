package com.draratro.motionshot.edit;

import android.view.MotionEvent;
import android.view.View;

/**
 * touch listener for background view to consume touch events
 *
 */
final class ConsumeTouchListener implements View.OnTouchListener {
    /**
     * Constructor
     *
     * @param editor owner object
     */
    ConsumeTouchListener(BaseEditActivity editor) {
    }

    /* (非 Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // consume event
        return true;
    }
}
