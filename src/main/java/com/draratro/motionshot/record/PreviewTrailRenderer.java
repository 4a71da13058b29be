/*
 * Feeds camera preview frames to a PreviewAnalyzer and draws a fading trail of the analyzer's
 * extracted object bitmaps onto a TextureView. When the analyzer reports an object,
 * TrailAnalyzeListener starts a TrailBitmapRunnable thread that calls drawTrail. pendingFrames,
 * checked against threadCount, limits how many of these threads run. drawTrail and clearTexture
 * are synchronized, so only one thread draws to the texture at a time. release stops the analyzer
 * and clears the texture.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.TextureView;

import com.draratro.motionshot.engine.PreviewAnalyzer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreviewTrailRenderer implements Camera.PreviewCallback {
	static final int threadCount;
	PreviewAnalyzer analyzer;
	Thread worker;

	/**
	 * Number of trail threads started and not yet finished.
	 */
	final AtomicInteger pendingFrames = new AtomicInteger();

	TextureView textureView;

	static {
		// Half the processor count when there are more than two processors, otherwise 1; 8 cores
		// give 4, and 2 cores give 1.
		threadCount = Runtime.getRuntime().availableProcessors() > 2 ? Runtime.getRuntime().availableProcessors() / 2 : 1;
	}

	public PreviewTrailRenderer(TextureView texture, Camera.Size size) {
		analyzer = new PreviewAnalyzer(size.width, size.height);

		textureView = texture;

		analyzer.setListener(new TrailAnalyzeListener(this));
	}

	final synchronized void drawTrail(ArrayList bitmaps) {
		int i, idx;
		Paint paint;

		if (textureView != null) {
			Canvas lockCanvas = textureView.lockCanvas();

			if (lockCanvas != null) {
				lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				paint = new Paint();
				// Draws the entries 3, 6, 9 and 12 slots behind the current index, wrapping around
				// the analyzer's ring of stored objects. Alpha falls with age: 204, 153, 102, 51.
				for (i = 3; i < 15; i += 3) {
					idx = analyzer.getCurrentIndex() - i;

					if (idx < 0) {
						idx += PreviewAnalyzer.PREVIEW_OBJ_STOCK_COUNT;
					}

					paint.setAlpha(255 * (15 - i) / 15);

					Bitmap bitmap = null;
					try {
						// Indices past the list's current size are skipped, as is one that goes
						// out of range between the check and the get.
						if (idx < bitmaps.size()) {
							bitmap = (Bitmap) bitmaps.get(idx);
						}
					} catch (IndexOutOfBoundsException e) {
						continue;
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						try {
							lockCanvas.drawBitmap(bitmap, null, new Rect(0, 0, textureView.getWidth(), textureView.getHeight()), paint);
						} catch (RuntimeException e) {
							// NOOP
						}
					}
				}

				// The canvas is posted even if every draw was skipped, which leaves a cleared
				// texture.
				textureView.unlockCanvasAndPost(lockCanvas);
			}
		}
	}

	final synchronized void clearTexture() {
		if (textureView != null) {
			Canvas lock = textureView.lockCanvas();
			if (lock != null) {
				lock.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				textureView.unlockCanvasAndPost(lock);
			}
		}
	}

	public final void release() {
		if (analyzer != null) {
			analyzer.release();
		}

		clearTexture();
	}

	@Override
	public final void onPreviewFrame(final byte[] data, Camera camera) {
		analyzer.addFrame(data);
	}
}
