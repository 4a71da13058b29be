/*
 * Animates an analysis indicator on a translucent SurfaceView, using one of two six-frame drawable
 * sets: normal or tennis. startAnimation decodes the chosen set into a BitmapBuffer that
 * drawNextFrame also reads, then starts a timer with a 100 ms period. drawNextFrame advances the
 * buffer's index, clears the surface and scales the current bitmap into drawRect, which
 * surfaceChanged keeps at the surface size. stopAnimation cancels the timer and recycles the
 * frames, while clearFrames recycles them and leaves any timer running.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.draratro.motionshot.R;

import java.util.Timer;

public class AnalyzeProgressIcon extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Stays null in edit mode, where initHolder skips setup, and drawNextFrame then draws nothing.
     */
    SurfaceHolder holder;

    /**
     * Non-null only while the animation runs. drawNextFrame returns at once when it is null, and
     * startAnimation checks it so it never makes a second timer.
     */
    Timer timer = null;

    /**
     * Destination for every frame, set to the full surface by surfaceChanged. While it is null, a
     * tick only clears the surface.
     */
    Rect drawRect = null;

    /**
     * Six drawable ids per set, in playback order. Each startAnimation call decodes one set.
     */
    private static int[] normalFrames;

    private static int[] tennisFrames;

    static {
        normalFrames = new int[] { R.drawable.indicator_analize_01,
                R.drawable.indicator_analize_02, R.drawable.indicator_analize_03,
                R.drawable.indicator_analize_04, R.drawable.indicator_analize_05,
                R.drawable.indicator_analize_06 };

        tennisFrames = new int[] { R.drawable.indicator_analize_01_tennis,
                R.drawable.indicator_analize_02_tennis, R.drawable.indicator_analize_03_tennis,
                R.drawable.indicator_analize_04_tennis, R.drawable.indicator_analize_05_tennis,
                R.drawable.indicator_analize_06_tennis };
    }

    /**
     * Holds the decoded bitmaps, the frame count and the current index. It is not created in edit
     * mode.
     */
    BitmapBuffer frames;

    public AnalyzeProgressIcon(Context context) {
        super(context);

        initHolder();
    }

    public AnalyzeProgressIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        initHolder();
    }

    public AnalyzeProgressIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initHolder();
    }

    /**
     * Advances to the next frame and draws it onto the surface while the animation timer runs.
     * Synchronized on the class, as BitmapBuffer.recycleBitmaps is, so the bitmaps are not recycled
     * while a tick picks and draws one.
     */
    static synchronized void drawNextFrame(AnalyzeProgressIcon icon) {
        if (icon.timer == null) {
            return;
        }
        BitmapBuffer buffer = icon.frames;
        Bitmap bmp = null;
        if (buffer.frameCount != 0) {
            buffer.currentFrame++;
            // The index wraps at frameCount. With six frames it runs ...4, 5, 0, 1...
            if (buffer.currentFrame >= buffer.frameCount) {
                buffer.currentFrame = 0;
            }
            // The size check means a list shorter than frameCount leaves bmp null instead of
            // throwing.
            if (!buffer.bitmaps.isEmpty() && buffer.bitmaps.size() > buffer.currentFrame) {
                bmp = (Bitmap) buffer.bitmaps.get(buffer.currentFrame);
            }
        }
        if (icon.holder != null) {
            // lockCanvas gives null when the surface is not available, and then the tick draws
            // nothing.
            Canvas canvas = icon.holder.lockCanvas();
            if (canvas != null) {
                // Clearing to transparent first keeps the previous frame from showing through the
                // transparent parts of the next one on this translucent surface.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                if (bmp != null && !bmp.isRecycled() && icon.drawRect != null) {
                    // A null source rectangle scales the whole bitmap into drawRect.
                    canvas.drawBitmap(bmp, null, icon.drawRect, null);
                }
                icon.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void initHolder() {
        // In the layout editor no holder or frame buffer is made.
        if (!this.isInEditMode()) {
            holder = getHolder();
            holder.addCallback(this);
            holder.setFormat(PixelFormat.TRANSLUCENT);

            frames = new BitmapBuffer(this);
        }
    }

    public final void clearFrames() {
        frames.recycleBitmaps();
    }

    public final void startAnimation(boolean isTennis) {
        Resources resources = getContext().getResources();
        int[] frameIds = isTennis ? tennisFrames : normalFrames;
        // Bitmaps are appended, not replaced. A second call without stopAnimation or clearFrames
        // adds six more, and frameCount becomes 12.
        for (int frame : frameIds) {
            // If a resource fails to decode, everything decoded so far is recycled and the loop
            // stops, so an incomplete set never plays.
            Bitmap bmp = BitmapFactory.decodeResource(resources, frame);
            if (bmp != null) {
                frames.bitmaps.add(bmp);
                frames.frameCount = frames.bitmaps.size();
            } else {
                frames.recycleBitmaps();
                break;
            }
        }
        if (timer == null) {
            timer = new Timer();
            // The first run is immediate, then one every 100 ms, so a six-frame set loops every
            // 600 ms.
            timer.schedule(new AnalyzeProgressTask(this), 0, 100);
        }
    }

    public final void stopAnimation() {
        if (timer != null) {
            // The timer is cleared before the bitmaps are recycled. A tick that is already running
            // finishes drawing before they are recycled.
            timer.cancel();
            timer = null;
        }
        // Recycling happens even when no timer was running.
        frames.recycleBitmaps();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // From here on, frames are stretched to the new surface size.
        drawRect = new Rect(0, 0, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }
}
