package com.draratro.motionshot.edit;

import android.content.ContentValues;

/**
 * One export: target path, compositor, effect, media store row and the listener to report to.
 */
public final class SaveRequest {
    public String path;
    public FrameCompositor compositor;
    public ClipEffect effect;
    public ContentValues values;
    public SaveResultListener listener;

    public SaveRequest(String path, FrameCompositor compositor, ClipEffect effect, ContentValues values, SaveResultListener listener) {
        this.path = path;
        this.compositor = compositor;
        this.effect = effect;
        this.values = values;
        this.listener = listener;
    }
}
