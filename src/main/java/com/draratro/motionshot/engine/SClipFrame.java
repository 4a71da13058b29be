/*
 * Holds one frame's path and originPath, its u, v and r values, fgRect, the cx, cy point and a
 * Bitmap attached later through setBitmap.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SClipFrame {
	public String path;
	public String originPath;
	public Bitmap bmp = null;
	public int u, v;
	public int r;
	public Rect fgRect;
	public int cx, cy;
	
	public SClipFrame(final String pathname, final int u, final int v, final int r, final Rect rect, final int cx, final int cy, final String originPathName) {
		this.path =pathname;
		this.u = u;
		this.v = v;
		this.r = r;
		// The Rect is copied so later changes to the caller's Rect don't reach this frame; a null
		// rect leaves fgRect null.
		if(rect != null) {
			this.fgRect = new Rect(rect);
		}
		this.cx = cx;
		this.cy = cy;
		this.originPath = originPathName;
	}
	
	public void setBitmap(final Bitmap bmp) {
		this.bmp = bmp;
	}
}
