package com.velnenor.camera.addon.attributegrid;

import com.velnenor.camera.addon.attribute.ModeEntry;

/**
 * Set the listener of clicking mode attribute button.
 */
final class ModeAttributesListener implements OnAttributeClickListener {

    /** View in balloon window */
    private BalloonLayout view;

    /**
     * Constructor with view in balloon window.
     * @param view view in balloon window
     */
    ModeAttributesListener(final BalloonLayout view) {
        this.view = view;
    }
    @Override
    public void onAttributeClick(final ModeEntry entry) {
        // Forwards to the balloon view's mode select listener, which is not null-checked here and so
        // must be set before a click.
        view.modeSelectListener.onSelectModeAttributes(entry);
    }
}
