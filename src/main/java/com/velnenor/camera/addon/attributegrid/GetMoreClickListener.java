package com.velnenor.camera.addon.attributegrid;

import android.view.View;

/**
 * Set the listener of clicking more button.
 */
final class GetMoreClickListener implements View.OnClickListener {
    /** View in balloon window */
    private BalloonLayout view;

    /**
     * Constructor with view in balloon window.
     * @param view view in balloon window
     */
    GetMoreClickListener(final BalloonLayout view) {
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        // Delegates to the balloon view's get-more listener, which must be set before any click.
        view.getMoreListener.onClickGetMoreButton();
    }
}
