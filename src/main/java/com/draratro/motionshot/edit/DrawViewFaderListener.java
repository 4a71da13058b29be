package com.draratro.motionshot.edit;

import com.draratro.motionshot.edit.grid.GridSelectionListener;

/**
 * Event forwarder to drawview listener
 *
 */
final class DrawViewFaderListener implements GridSelectionListener {
    private DrawView drawView;

    /**
     * Constructor
     *
     * @param dv draw view
     */
    DrawViewFaderListener(DrawView dv) {
        drawView = dv;
    }

    @Override
    public void onSelectionChanged(ClipEffect params) {
        // The listener is read on every call. A draw view without a listener throws
        // NullPointerException here.
        drawView.listener.onFaderSelected(params);
    }
}
