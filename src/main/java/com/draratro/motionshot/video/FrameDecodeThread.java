package com.draratro.motionshot.video;

import android.graphics.Bitmap;

/**
 * Hands one frame to the listener while holding the view's lock. The bitmap is grabbed only when
 * skipBitmap is false; otherwise onFrame receives null.
 */
final class FrameDecodeThread extends Thread {
    private DecoderView view;

    FrameDecodeThread(DecoderView view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.view) {
            Bitmap frame = null;
            if (!this.view.skipBitmap) {
                frame = this.view.textureView.getBitmap(this.view.outputWidth, this.view.outputHeight);
            }
            if (this.view.seeking || this.view.listener == null) {
                this.view.seeking = false;
            } else {
                this.view.listener.onFrame(frame, this.view.lastFrameTime);
            }
        }
    }
}
