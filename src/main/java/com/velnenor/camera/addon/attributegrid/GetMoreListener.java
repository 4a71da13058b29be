package com.velnenor.camera.addon.attributegrid;

/**
 * The listener that is called when clicking more button is done.
 */
public interface GetMoreListener {
    /**
     * Called when clicking more button is done.
     */
    void onClickGetMoreButton();
}
