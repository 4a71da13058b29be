/*
 * Opens and configures the camera off the main thread, then reports to the preview listener.
 * preview.destroyed is true from onPreExecute until the task completes or is cancelled. The
 * background step opens the camera, picks a preview size once, selects auto focus where supported,
 * applies the parameters and binds the SurfaceTexture, checking isCancelled between steps. On
 * completion it calls onPreviewReady, and on cancellation it releases a ready camera instead.
 */
package com.draratro.motionshot.record;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.List;

final class StartPreviewTask extends AsyncTask {
    private SurfaceTexture surface;
    private Preview preview;

    public StartPreviewTask(Preview preview, SurfaceTexture surface) {
        this.preview = preview;
        this.surface = surface;
    }

    private Void configureCamera() {
        int previewIndex;
        Camera.Parameters params;

        try {
            preview.openCamera();

            if (!preview.isCameraReady() || isCancelled())
                return null;

            params = preview.camera.getParameters();

            // A size is chosen only while previewSize is still null, so later runs keep the first
            // choice.
            if (preview.previewSize == null) {
                List supportedSizes = preview.getSupportedSizes();
                previewIndex = preview.findBestPreviewIndex();
                preview.previewSize = (Camera.Size) supportedSizes.get(previewIndex);
            }

            // Auto focus is set only where it is supported; otherwise the camera's current focus
            // mode stays.
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // A cancel seen here returns before the parameters are applied; onCancelled then
            // releases the camera.
            if (isCancelled())
                return null;
            preview.camera.setParameters(params);

            if (isCancelled())
                return null;
            preview.camera.setPreviewTexture(surface);

            if (isCancelled())
                return null;
            return null;
        } catch (Exception e) {
            // A camera that could not be set up is released, so the preview is not reported ready.
            if (preview.camera != null) {
                preview.camera.release();
                preview.camera = null;
            }
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return configureCamera();
    }

    @Override
    protected final void onCancelled(Object result) {
        preview.destroyed = false;

        if (preview.isCameraReady()) {
            preview.camera.release();
            preview.camera = null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Called even when configureCamera failed and released the camera, so listeners must check
        // camera readiness themselves.
        if (preview.listener != null) {
            preview.listener.onPreviewReady();
        }

        preview.destroyed = false;
    }

    @Override
    protected final void onPreExecute() {
        preview.destroyed = true;
    }
}
