/*
 * Keeps trying to open the given camera until the preview reports it ready or openTimedOut is set,
 * waiting 400 ms between tries. Each opened camera has autofocus cancelled and gets a callback
 * that forwards frames to the preview's current callback.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class CameraOpenRunnable implements Runnable {
	private int cameraId;
	final Preview preview;

	CameraOpenRunnable(Preview preview, int cameraId) {
		this.preview = preview;
		this.cameraId = cameraId;
	}

	@Override
	public final void run() {
		while (!this.preview.isCameraReady() && !this.preview.openTimedOut) {
			try {
				this.preview.camera = Camera.open(cameraId);
				this.preview.camera.cancelAutoFocus();

				this.preview.camera.setPreviewCallback(new PreviewCallbackForwarder(this));
			} catch (Exception e) {
				if (this.preview.camera != null) {
					this.preview.camera.release();
				}
			}

			if (!this.preview.isCameraReady())
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
				}
		}
	}
}
