/*
 * Holds the result of one run: the bg_path image path, a list of SClipFrame entries, the width and
 * height, and optional bitmaps. frameNum mirrors the list size and is recomputed when
 * removeFailedFrames replaces the list. release recycles bitmaps only when hasCacheMemory is set.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SClipResult {
	public int width;
	public int height;
	public int frameNum;
	public String bg_path;
	public ArrayList fgFrames;
	public Bitmap bgBmp = null;
	public boolean hasCacheMemory = false;
	
	public SClipResult(final String bg_path, final ArrayList fgFrames, final int width, final int height, final boolean hasCacheMemory) {
		this.width = width;
		this.height = height;
		// fgFrames must be non-null; its size is read once here.
		this.frameNum = fgFrames.size();
		this.bg_path = bg_path;
		this.fgFrames = fgFrames;
		this.hasCacheMemory = hasCacheMemory;
	}

	public void release() {
		if(this.hasCacheMemory) {
			for(SClipFrame f : (ArrayList<SClipFrame>)fgFrames) {
				if(f.bmp != null) {
					if(!f.bmp.isRecycled()) {
						f.bmp.recycle();
						f.bmp = null;
					}
				}
			}
			if(this.bgBmp != null) {
				if(!bgBmp.isRecycled()) {
					bgBmp.recycle();
					bgBmp=null;
				}
			}
		}
	}

	public void removeFailedFrames() {
		ArrayList fgFramesTrimed = new ArrayList();
		// Keeps frames with a non-null path in their original order. For example, five frames with
		// two null paths leave frameNum at 3.
		for(SClipFrame f:(ArrayList<SClipFrame>)fgFrames) {
			if(f.path != null) {
				fgFramesTrimed.add(f);
			}
		}
		fgFrames = fgFramesTrimed;
		frameNum = fgFrames.size();
	}

	public void setBgBitmap(final Bitmap bmp) {
		this.bgBmp = bmp;
	}
}
