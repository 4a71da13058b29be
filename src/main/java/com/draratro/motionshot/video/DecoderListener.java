/*
 * Callbacks from the codec pump, one per rendered frame and one at end of stream.
 */
package com.draratro.motionshot.video;

public interface DecoderListener {
    void onEndOfStream();

    void onFrameTime(long sampleTimeUs);
}
