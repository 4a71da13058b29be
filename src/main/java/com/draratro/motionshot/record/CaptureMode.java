/*
 * Capture sources; copyValues returns a fresh copy of the constants array on each call.
 */
package com.draratro.motionshot.record;

public enum CaptureMode {
    Camera, Video, TennisVideo;

    public static CaptureMode[] copyValues() {
        return values().clone();
    }
}
