/*
 * Installed by CameraOpenRunnable. It forwards each frame to whatever callback the preview holds
 * at that moment, and drops frames while that callback is null.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class PreviewCallbackForwarder implements Camera.PreviewCallback {
    private CameraOpenRunnable owner;

    PreviewCallbackForwarder(CameraOpenRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onPreviewFrame(byte[] buffer, Camera camera) {
        if (owner.preview.previewCallback != null) {
            owner.preview.previewCallback.onPreviewFrame(buffer, camera);
        }
    }
}
