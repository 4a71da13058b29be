/*
 * Runs one autofocus pass on a ready camera. It waits one second when unlockAutoLocks returns
 * true, then focuses unless the preview is releasing.
 */
package com.draratro.motionshot.record;

final class AutoFocusRunnable implements Runnable {
	final Preview preview;

	AutoFocusRunnable(Preview preview) {
		this.preview = preview;
	}

	@Override
	public final synchronized void run() {
		if (preview.isCameraReady()) {
			boolean unlockAutoLocks = preview.unlockAutoLocks();

			try {
				if (unlockAutoLocks) {
					Thread.sleep(1000);
				}

				if (!preview.releasing) {
					if (preview.isCameraReady()) {
						preview.camera.autoFocus(new AutoFocusDoneCallback(this));
					}
				}
			} catch (Exception e) {
				// Any failure, including an interrupted sleep, resets the preview state to NONE.
				preview.previewState = Preview.NONE;
			}
		}
	}
}
