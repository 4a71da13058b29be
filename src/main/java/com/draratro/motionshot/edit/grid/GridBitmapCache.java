package com.draratro.motionshot.edit.grid;

import android.graphics.Bitmap;

/**
 * Bitmap store used by GridOverlayRenderer, keyed by decode scale.
 */
final class GridBitmapCache extends android.support.v4.b.a {
    GridBitmapCache(GridOverlayRenderer gridOverlay, int maxCacheSize) {
    	super(10 * 1024 * 1024);
    }

	@Override
	protected final int b(Object key, Object value) {
		Bitmap bitmap = (Bitmap)value;
		return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
	}
}
