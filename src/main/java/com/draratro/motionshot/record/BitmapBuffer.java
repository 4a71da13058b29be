/*
 * Holds an untyped list of bitmaps plus a current frame index and a frame count. recycleBitmaps
 * recycles every stored bitmap and then empties the list, all under the AnalyzeProgressIcon class
 * lock.
 */
package com.draratro.motionshot.record;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

public final class BitmapBuffer {

    public ArrayList bitmaps = new ArrayList();
    public int currentFrame = 0;
    public int frameCount = 0;

    public BitmapBuffer(AnalyzeProgressIcon icon) {
    }

    public final void recycleBitmaps() {
        // Waits for a drawing tick of AnalyzeProgressIcon.drawNextFrame, which holds the same lock.
        synchronized (AnalyzeProgressIcon.class) {
            Iterator iterator = this.bitmaps.iterator();
            while (iterator.hasNext()) {
                Bitmap bitmap = (Bitmap) iterator.next();
                bitmap.recycle();
            }
            // Clearing after recycling keeps recycled bitmaps out of the list for any later use.
            this.bitmaps.clear();
        }
    }
}
