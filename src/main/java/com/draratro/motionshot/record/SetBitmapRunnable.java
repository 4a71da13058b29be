/*
 * Shows the progress view's bitmap in its image view unless it is null or recycled; any exception
 * while setting it is ignored.
 */
package com.draratro.motionshot.record;

final class SetBitmapRunnable implements Runnable {
	private AnalyzeProgressView view;

	SetBitmapRunnable(AnalyzeProgressView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		try {
			if (view.bitmap != null && !view.bitmap.isRecycled())
				view.progressImage.setImageBitmap(view.bitmap);
		} catch (Exception e) {
			// NOOP
		}
	}
}
