/*
 * Displays a file that is either an animated GIF or a still image. load() clears the old content
 * and starts a GifLoadThread. That thread reads the file set by setPath, fills decoder or bitmap
 * plus width and height, and then clears loading. onDraw keeps redrawing while loading is set.
 * After that it draws either the still bitmap unscaled or the GIF frames in turn, each shown for
 * its own delay.
 */
package com.draratro.motionshot.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.draratro.common.quantize.GifDecoder;
import com.draratro.motionshot.edit.DrawView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifView extends View {
	boolean loading = false;
	GifDecoder decoder;
	Bitmap bitmap;
	int width, height;
	long startTime;
	private String path;
	private Rect frameRect;
	private int frameIndex;
	/**
	 * The Handler is bound to the constructing thread's looper; the loader thread posts its
	 * listener callbacks through it.
	 */
	Handler handler = new Handler();
	
	final InputStream openStream() {
		try {
			if (null != path) {
				return new FileInputStream(path);
			}
		} catch (FileNotFoundException e) {}
		
		return null;
	}
	
	public GifView(final Context context) {
		super(context);
	}

	public GifView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void load(final GifLoadListener listener) {
		// These fields are cleared first so onDraw shows nothing from a previous file while the
		// new one loads.
		decoder = null;
		bitmap = null;
		loading = true;
		frameIndex = 0;
		frameRect = new Rect();
		
		final GifLoadThread task = new GifLoadThread(this, listener);
		task.start();
	}
	
	public final void setPath(final String path) {
		this.path = path;
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		
		if (loading) {
			invalidate();
		} else if (null != bitmap) {
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else if (null != decoder) {
			final long now = System.currentTimeMillis();
			// Moves on at most one frame per draw, once the current frame's delay has passed. For
			// example, with delay 100 and startTime 1000, the frame advances at now 1101 and
			// timing restarts from there. Past the last frame, the index wraps to 0.
			if (startTime + decoder.getDelay(frameIndex) < now) {
				startTime = now;
				frameIndex++;
				if (frameIndex >= decoder.getFrameCount()) {
					frameIndex = 0;
				}
			}
			
			final Bitmap frame = decoder.getFrame(frameIndex);
			if (null != frame) {
				DrawView.computeDrawRect(frameRect, this.getContext(), canvas, decoder.getWidth(), decoder.getHeight());
				canvas.drawBitmap(frame, null, frameRect, null);
			}
			
			invalidate();
		}		
	}
}
