/*
 * Handles the preview analyzer's events for PreviewTrailRenderer: each extracted object may start
 * a thread that redraws the trail, and a reset clears the texture.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import com.draratro.motionshot.engine.PreviewAnalyzer.OnPreviewAnalyzeListener;

final class TrailAnalyzeListener implements OnPreviewAnalyzeListener {
    final PreviewTrailRenderer owner;

    TrailAnalyzeListener(PreviewTrailRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final void onExtractedObject(Bitmap bitmap) {
        // A new thread starts only while pendingFrames is at most threadCount; with threadCount 2,
        // up to three can be pending, and further objects are dropped.
        if (owner.pendingFrames.get() <= PreviewTrailRenderer.threadCount) {
            owner.worker = new Thread(new TrailBitmapRunnable(this, bitmap));
            owner.pendingFrames.incrementAndGet();
            owner.worker.start();
        }
    }

    @Override
    public final void onResetExtraction() {
        if (owner.textureView != null) {
            owner.clearTexture();
        }
    }
}
