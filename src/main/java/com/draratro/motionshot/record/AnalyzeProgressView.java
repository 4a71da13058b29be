/*
 * Shows analysis progress as an image rebuilt from raw frames of four bytes per pixel, each read
 * from a file. setup must run first: it copies the starting ARGB pixels and converts them into a
 * byte raster kept as both overlay and base. It also allocates the file buffer and an output
 * bitmap, then posts LayoutProgressRunnable to the view's handler. Each drawFrame reads a file
 * into the scratch buffer, blends it through ImageConverter, repacks baseBytes into ARGB ints,
 * writes them into the bitmap and posts SetBitmapRunnable. renderFrame and release synchronize on
 * the view, as do the file read and the scratch allocation; after release or hide, frame calls do
 * nothing.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.engine.ImageConverter;

public class AnalyzeProgressView extends RelativeLayout {

    public AnalyzeProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public AnalyzeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AnalyzeProgressView(Context context) {
        super(context);

        init(context);
    }

    View contentView = null;

    ImageView progressImage = null;

    Bitmap bitmap = null;

    private Handler handler;

    private void init(Context context) {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.analyze_progress_view, this);

        progressImage = (ImageView) contentView.findViewById(R.id.progressImageView);

        this.handler = new Handler();
    }

    int[] pixelBuffer;

    private byte[] baseBytes;

    private byte[] overlayBytes;

    /**
     * Target of each file read, sized width × height × 4 bytes in setup. Both the read and this
     * allocation lock the view.
     */
    byte[] scratchBytes;

    /**
     * A private copy of the setup pixels, reused as the ARGB output of every rendered frame.
     */
    private int[] argbPixels;

    synchronized void renderFrame(byte[] rgbaRaster) {
        // baseBytes is null before setup, after release, or when setup ran out of memory before
        // making it. In each case the frame is ignored.
        if (baseBytes == null) {
            return;
        }

        ImageConverter.blend(baseBytes, rgbaRaster, overlayBytes, imageWidth, imageHeight, 1.0);

        int length = imageWidth * imageHeight;
        for (int i = 0; i < length; i++) {
            // Each pixel takes four bytes of baseBytes, read here with blue at offset 0 and alpha
            // at offset 3. Pixel 2, for example, starts at byte 8 and its alpha is byte 11.
            int a = baseBytes[(i << 2) + 3] & 0xff;
            int r = baseBytes[(i << 2) + 2] & 0xff;
            int g = baseBytes[(i << 2) + 1] & 0xff;
            int b = baseBytes[(i << 2) + 0] & 0xff;
            argbPixels[i] = Color.argb(a, r, g, b);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.setPixels(argbPixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        }

        // The handler was made on the thread that built the view, so SetBitmapRunnable runs on
        // that thread.
        handler.post(new SetBitmapRunnable(this));
    }

    /**
     * Viewを破棄する
     */
    public final synchronized void release() {
        if (progressImage != null) {
            progressImage.setImageDrawable(null);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        pixelBuffer = null;
        baseBytes = null;
        overlayBytes = null;
        scratchBytes = null;
        argbPixels = null;
    }

    protected final void loadFrame(String path) {
        if (baseBytes == null) {
            return;
        }

        try {
            synchronized (this) {
                // Reads exactly width × height × 4 bytes. Any failure here or during rendering is
                // swallowed, and the frame is skipped.
                Helpers.readFile(scratchBytes, path, (imageWidth * imageHeight) << 2);
            }
            renderFrame(scratchBytes);

        } catch (Throwable e) {
        }
    }

    int imageHeight;

    int imageWidth;

    public final void setup(int[] pixels, int width, int height) {
        try {
            // The argument is cloned, so later frames never write into the caller's array.
            this.argbPixels = pixels.clone();
            this.imageWidth = width;
            this.imageHeight = height;
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            int length = width * height;
            overlayBytes = new byte[length << 2];

            for (int i = 0; i < length; i++) {
                int pixel = argbPixels[i];
                // The overlay raster stores each pixel as red, green, blue, alpha, in that byte
                // order.
                overlayBytes[(i << 2) + 0] = (byte) (Color.red(pixel));
                overlayBytes[(i << 2) + 1] = (byte) (Color.green(pixel));
                overlayBytes[(i << 2) + 2] = (byte) (Color.blue(pixel));
                overlayBytes[(i << 2) + 3] = (byte) (Color.alpha(pixel));
            }

            // baseBytes starts as a copy of the overlay and is the array renderFrame reads back
            // after each blend.
            baseBytes = overlayBytes.clone();

            synchronized (this) {
                scratchBytes = new byte[(imageWidth * imageHeight) << 2];
            }

            handler.post(new LayoutProgressRunnable(this));
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // On running out of memory, only a collection is requested. Fields set so far stay as
            // they are, and without baseBytes every frame is ignored.
            System.gc();
        }
    }

    public final void hide() {
        if (contentView != null) {
            contentView.setVisibility(INVISIBLE);
        }

        // Hiding also drops every buffer, so setup must run again before frames can show.
        release();
    }

    public final void drawFrame(final String path) {
        int numProcessor = Runtime.getRuntime().availableProcessors();
        // With a positive count, the frame is loaded on the caller's thread, and postInvalidate
        // allows that caller to be a background thread.
        if (numProcessor > 0) {
            loadFrame(path);
            postInvalidate();
        } else {
            Thread loadThread = new Thread(new LoadFrameRunnable(this, path));
            loadThread.start();
        }
    }
}
