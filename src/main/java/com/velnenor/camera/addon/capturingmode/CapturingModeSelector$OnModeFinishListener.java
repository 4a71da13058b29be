package com.velnenor.camera.addon.capturingmode;

/**
 * Listener for mode switching.
 */
public interface CapturingModeSelector$OnModeFinishListener {

    /**
     * Notifies that the mode has been finished.
     */
    public void onModeFinish();
}
