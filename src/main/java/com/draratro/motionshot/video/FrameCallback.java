package com.draratro.motionshot.video;

import android.graphics.Bitmap;

/**
 * Events reported while decoding video: readiness, errors, decoded frames and seeks.
 */
public interface FrameCallback {
    void onDecoderReady();

    void onError();

    void onFrame(Bitmap bitmap, long time);

    void onSeek();
}
