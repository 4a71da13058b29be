package com.velnenor.camera.addon.capturingmode;

/**
 * Listener for mode selection result.
 */
public interface CapturingModeSelector$OnModeSelectListener {

    /**
     * Notifies that the mode has been selected.
     * 
     * @param modeId the selected mode id
     */
    public void onModeSelect(String modeId);
}
