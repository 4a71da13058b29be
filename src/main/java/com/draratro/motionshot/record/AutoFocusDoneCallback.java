/*
 * When a focus pass started by AutoFocusRunnable completes, successful or not, this locks the
 * preview's auto settings, marks it FOCUSED_LOCK and notifies the listener.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class AutoFocusDoneCallback implements Camera.AutoFocusCallback {
	private AutoFocusRunnable owner;

	AutoFocusDoneCallback(AutoFocusRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		owner.preview.lockAutoLocks();
		owner.preview.previewState = Preview.FOCUSED_LOCK;

		owner.preview.listener.onFocused();
	}
}
