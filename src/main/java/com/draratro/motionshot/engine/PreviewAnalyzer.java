/*
 * Runs a native extractor on camera preview frames in background threads and keeps the extracted
 * images in a ring of 18 bitmaps. addFrame starts an AnalyzeTask thread only when none is running,
 * so frames that arrive meanwhile are dropped. The task fills a shared int buffer, copies it into
 * the bitmap slot at mBaseIndex, notifies the listener and advances the slot. reset and release
 * set mCancel while a task runs, so the task itself clears the bitmaps and restarts extraction.
 * release then finishes on its own thread. The constructor loads a NEON or a plain native library
 * before creating SClip.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

import com.draratro.motionshot.Util.SystemInfo;

import java.util.ArrayList;

public class PreviewAnalyzer {
    public static final int PREVIEW_OBJ_COUNT = 15;
    public static final int PREVIEW_OBJ_STOCK_COUNT = 18;
    OnPreviewAnalyzeListener listener;
    Thread mAnalyzeThread;
    volatile int mBaseIndex;
    boolean mCancel;
    int mHeight;
    int mLastExtractedFrame;
    int[] mResultBuffer;
    int mWidth;
    SClip sClip;
    ArrayList mArrayBitmap = new ArrayList(PREVIEW_OBJ_STOCK_COUNT);

    class AnalyzeTask implements Runnable {
        final byte[] yuv;

        AnalyzeTask(byte[] yuv) {
            this.yuv = yuv;
        }

        public void run() {
            // A result of 0 publishes mResultBuffer. A result of 1 forces a reset. Any other value
            // publishes nothing.
            int result = sClip.extractPreviewObject(mResultBuffer, yuv);
            if (result == 0) {
                if (mArrayBitmap.get(mBaseIndex) == null) {
                    Bitmap bt;
                    try {
                        // Bitmaps are created lazily, one per slot. If memory runs out, all slots
                        // are freed and extraction restarts.
                        bt = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    } catch (OutOfMemoryError e) {
                        clearBitmapArray();
                        sClip.resetExtraction();
                        if (listener != null) {
                            listener.onResetExtraction();
                        }
                        return;
                    }
                    mArrayBitmap.set(mBaseIndex, bt);
                }
                if (!(mArrayBitmap.get(mBaseIndex) == null || ((Bitmap) mArrayBitmap.get(mBaseIndex)).isRecycled())) {
                    ((Bitmap) mArrayBitmap.get(mBaseIndex)).setPixels(mResultBuffer, 0, mWidth, 0, 0, mWidth, mHeight);
                    if (listener != null) {
                        listener.onExtractedObject((Bitmap) mArrayBitmap.get(mBaseIndex));
                    }
                    // Wraps after 18 slots, so 17 goes to 0 and the oldest bitmap gets
                    // overwritten.
                    mBaseIndex = (mBaseIndex + 1) % PREVIEW_OBJ_STOCK_COUNT;
                }
            }
            // Handles a cancel requested by reset or release while this task was extracting. The
            // flag is cleared here.
            if (mCancel || result == 1) {
                mCancel = false;
                clearBitmapArray();
                sClip.resetExtraction();
                if (listener != null) {
                    listener.onResetExtraction();
                }
            }
        }
    }

    class ReleaseTask implements Runnable {
        ReleaseTask() {
        }

        public void run() {
            // Wait for a running analysis to finish before releasing resources
            while (mAnalyzeThread != null && mAnalyzeThread.isAlive()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // The native preview is stopped only after the analysis thread has ended or the wait
            // was interrupted.
            sClip.stopPreview();
            clearBitmapArray();
            mArrayBitmap.clear();
            listener = null;
            mCancel = false;
            mResultBuffer = null;
        }
    }

    public interface OnPreviewAnalyzeListener {
        void onExtractedObject(Bitmap bitmap);

        void onResetExtraction();
    }

    public PreviewAnalyzer(int width, int height) {
        this.mLastExtractedFrame = 0;
        this.mCancel = false;
        this.mBaseIndex = 0;
        this.mWidth = width;
        this.mHeight = height;
        if (SystemInfo.isNeonSupported()) {
            System.loadLibrary("sClip_NEON");
        } else {
            System.loadLibrary("sClip");
        }
        this.sClip = new SClip();
        this.sClip.startPreview(width, height);
        // One ARGB int per pixel, read by setPixels with a stride of mWidth.
        this.mResultBuffer = new int[(width * height)];
        // Fills the list with nulls so get and set by index work for all 18 slots.
        for (int i = 0; i < PREVIEW_OBJ_STOCK_COUNT; i++) {
            this.mArrayBitmap.add(i, null);
        }
    }

    final void clearBitmapArray() {
        for (int i = 0; i < PREVIEW_OBJ_STOCK_COUNT; i++) {
            Bitmap b = (Bitmap) this.mArrayBitmap.get(i);
            if (!(b == null || b.isRecycled())) {
                b.recycle();
            }
            this.mArrayBitmap.set(i, null);
            this.mBaseIndex = 0;
        }
    }

    public void addFrame(byte[] yuv) {
        // The counter goes back to 0 whenever a task starts, so it counts the frames dropped since
        // then.
        this.mLastExtractedFrame++;
        if (this.mAnalyzeThread == null || !this.mAnalyzeThread.isAlive()) {
            this.mLastExtractedFrame = 0;
            this.mAnalyzeThread = new Thread(new AnalyzeTask(yuv));
            this.mAnalyzeThread.start();
        }
    }

    /**
     * Returns the live list rather than a copy. Slots may be null or recycled.
     */
    public ArrayList getBitmapList() {
        return this.mArrayBitmap;
    }

    public int getCurrentIndex() {
        return this.mBaseIndex;
    }

    public void release() {
        this.mCancel = true;
        new Thread(new ReleaseTask()).start();
    }

    public void reset() {
        if (this.mAnalyzeThread == null || !this.mAnalyzeThread.isAlive()) {
            clearBitmapArray();
            this.sClip.resetExtraction();
            // The listener is called without a null check here, so it must be set before reset is
            // used while idle.
            this.listener.onResetExtraction();
            return;
        }
        // The running task sees this flag after its extraction and performs the reset itself.
        this.mCancel = true;
    }

    public void setListener(OnPreviewAnalyzeListener listener) {
        this.listener = listener;
    }
}
