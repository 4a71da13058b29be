/*
 * Started for each extracted object. It draws the trail from the analyzer's current bitmap list;
 * its own bitmap is only checked for null or recycled.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import java.util.ArrayList;

final class TrailBitmapRunnable implements Runnable {
	private Bitmap bitmap;
	private TrailAnalyzeListener owner;

	TrailBitmapRunnable(TrailAnalyzeListener owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		if (bitmap != null && !bitmap.isRecycled()) {
			ArrayList bmpList = owner.owner.analyzer.getBitmapList();
			owner.owner.drawTrail(bmpList);
		}

		// Decremented on every run, drawn or not, so the pending count falls and new threads can
		// start.
		owner.owner.pendingFrames.decrementAndGet();
	}
}
