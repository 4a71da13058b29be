package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratro.common.quantize.GifDecoder;

import java.io.InputStream;

final class GifLoadThread extends Thread {
	final GifLoadListener listener;
	private GifView view;
	
	GifLoadThread(final GifView view, final GifLoadListener listener) {
		this.view = view;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		try {
			final GifDecoder decoder = new GifDecoder();
			decoder.read(view.openStream());
			view.width = decoder.getWidth();
			view.height = decoder.getHeight();
			
			// A zero-sized result counts as failure, which sends control to the still-bitmap
			// fallback.
			if (0 == view.width || 0 == view.height) {
				throw new Exception();
			}

			view.decoder = decoder;
			view.startTime = System.currentTimeMillis();
			view.handler.post(new GifLoadSuccessRunnable(this));
		} catch (final Throwable t) {
			// Not a decodable GIF: fall back to a still bitmap
			try {
				// A new stream is opened because the first one was consumed by the decoder.
				// A missing file gives a null stream, so close throws; decodeStream returns null on
				// failure, so getWidth then throws. Either way the error callback is posted.
				final InputStream in = view.openStream();
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				view.width = bitmap.getWidth();
				view.height = bitmap.getHeight();
				view.bitmap = bitmap;
				view.handler.post(new GifLoadSuccessRunnable(this));
			} catch (final Exception e) {
				view.handler.post(new GifLoadFailRunnable(this));
			}
		} finally {
			// Runs on every path and clears loading, so onDraw stops polling.
			view.postInvalidate();
			view.loading = false;
		}
	}
}
