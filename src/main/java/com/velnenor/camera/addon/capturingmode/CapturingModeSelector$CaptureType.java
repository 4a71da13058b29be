package com.velnenor.camera.addon.capturingmode;

/**
 * Constant names are converted by text into CapturingModeType, so they must stay matching.
 */
public enum CapturingModeSelector$CaptureType {
    Photo, Video;
}
