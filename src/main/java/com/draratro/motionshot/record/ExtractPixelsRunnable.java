/*
 * Copies a bitmap's ARGB pixels into the progress view's byte buffer as BGRA bytes, then asks the
 * view to render it. A new thread runs it for each key frame, and the view's int buffer is created
 * on first use and reused after that.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;
import android.graphics.Color;

final class ExtractPixelsRunnable implements Runnable {
	private Bitmap bitmap;
	private AnalyzeProgressView view;

	ExtractPixelsRunnable(AnalyzeProgressView view, Bitmap bitmap) {
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		int i, j, colr;

		// If the int buffer cannot be allocated, this frame is skipped.
		if (view.pixelBuffer == null) {
			try {
				view.pixelBuffer = new int[bitmap.getWidth() * bitmap.getHeight()];
			} catch (OutOfMemoryError e) {
				return;
			}
		}

		bitmap.getPixels(view.pixelBuffer, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

		// The loop bounds come from the view's imageWidth and imageHeight, not the bitmap's size,
		// so they must not exceed it.
		for (i = 0; i < view.imageHeight; i++) {
			for (j = 0; j < view.imageWidth; j++) {
				// Buffers released meanwhile: stop without rendering
				if (view.pixelBuffer == null)
					return;

				colr = view.pixelBuffer[i * view.imageWidth + j];

				// Each byte write rechecks scratchBytes while holding the view's lock, so the loop
				// stops as soon as the buffer is cleared.
				synchronized (view) {
					if (view.scratchBytes == null)
						return;

					// Pixel layout is 4 bytes: blue, green, red, then alpha. For example, pixel
					// i=1, j=2 in a 4-wide image starts at (1*4+2)*4 = 24.
					view.scratchBytes[(i * view.imageWidth + j) * 4 + 3] = (byte) Color.alpha(colr);
					if (view.scratchBytes == null)
						return;

					view.scratchBytes[(i * view.imageWidth + j) * 4 + 2] = (byte) Color.red(colr);
					if (view.scratchBytes == null)
						return;

					view.scratchBytes[(i * view.imageWidth + j) * 4 + 1] = (byte) Color.green(colr);
					if (view.scratchBytes == null)
						return;

					view.scratchBytes[(i * view.imageWidth + j) * 4 + 0] = (byte) Color.blue(colr);
				}
			}
		}

		view.renderFrame(view.scratchBytes);
	}
}
