// Stands in for a device surface's buffer, shared by the TextureView and SurfaceView stand-ins.
package com.draratro.motionshot.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A surface's buffer: lock gives a canvas on it (one thread at a time, the others wait as on the
 * device), post hands a copy on as the picture the view shows, and draw shows the last posted
 * picture scaled to the view.
 */
final class SurfaceBuffer {
    private final ReentrantLock lock = new ReentrantLock();
    private Bitmap buffer;
    private Canvas canvas;
    volatile Bitmap posted;

    Canvas lock(int width, int height, Rect dirty) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        lock.lock();
        if (buffer == null || buffer.getWidth() != width || buffer.getHeight() != height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        canvas = new Canvas(buffer);
        if (dirty != null) {
            canvas.clipRect(dirty);
        }
        return canvas;
    }

    /** True when the canvas was this buffer's locked one, now posted and unlocked. */
    boolean post(Canvas drawn) {
        if (drawn == null || drawn != canvas || !lock.isHeldByCurrentThread()) {
            return false;
        }
        canvas = null;
        posted = buffer.copy(Bitmap.Config.ARGB_8888, false);
        lock.unlock();
        return true;
    }

    void draw(Canvas on, int width, int height) {
        Bitmap picture = posted;
        if (picture != null) {
            on.drawBitmap(picture, null, new Rect(0, 0, width, height), null);
        }
    }
}
