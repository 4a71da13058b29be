/*
 * When focusing completes, notifies the preview listener and only then installs the given preview
 * callback, so frames reach that callback only after focus.
 */
package com.draratro.motionshot.record;

import android.hardware.Camera;

final class SetPreviewCallbackAfterFocus implements Camera.AutoFocusCallback {
	private Preview preview;
	private Camera.PreviewCallback callback;

	SetPreviewCallbackAfterFocus(Preview preview, Camera.PreviewCallback callback) {
		this.preview = preview;
		this.callback = callback;
	}

	@Override
	public final void onAutoFocus(boolean success, Camera camera) {
		preview.listener.onFocused();
		preview.previewCallback = callback;
	}
}
