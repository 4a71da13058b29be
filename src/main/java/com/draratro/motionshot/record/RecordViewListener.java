package com.draratro.motionshot.record;

/**
 * Preview events: focus done, preview ready, each frame, error and stop.
 */
public interface RecordViewListener {
    void onFocused();
    void onPreviewReady();
    void onFrame();
    void onError();
    void onPreviewStopped();
}
