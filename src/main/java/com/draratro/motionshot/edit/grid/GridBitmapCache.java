package com.draratro.motionshot.edit.grid;

import android.graphics.Bitmap;

/**
 * Bitmap store used by GridOverlayRenderer, keyed by decode scale.
 */
final class GridBitmapCache extends android.support.v4.util.LruCache<Integer, Bitmap> {
    GridBitmapCache(GridOverlayRenderer gridOverlay, int maxCacheSize) {
    	// maxCacheSize is in bytes, and entries are sized in kilobytes.
    	super(maxCacheSize / 1024);
    }

	@Override
	protected final int sizeOf(Integer key, Bitmap value) {
		Bitmap bitmap = (Bitmap)value;
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}
}
