/*
 * Process-wide slot for the latest SClipResult. getInstance creates the single holder on first
 * call, setClipResult overwrites the stored value, and getClipResult returns it, or null before
 * any set.
 */
package com.draratro.motionshot;

import com.draratro.motionshot.engine.SClipResult;

/**
 * A singleton class to keep the result of recording.
 *
 */
public final class ClipResultHolder {
    private static ClipResultHolder instance = null;
    private SClipResult clipResult;

    private ClipResultHolder() {
    }

    public static ClipResultHolder getInstance() {
        if (instance == null)
            instance = new ClipResultHolder();

        return instance;
    }

    public final void setClipResult(SClipResult clipResult) {
        this.clipResult = clipResult;
    }

    public final SClipResult getClipResult() {
        return clipResult;
    }
}
