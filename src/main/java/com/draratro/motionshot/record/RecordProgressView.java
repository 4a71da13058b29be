/*
 * Draws a horizontal progress bar on its own surface. A three-part base (left cap, stretched
 * center, right cap) spans the view width. A fill built from the same three parts is drawn over it
 * and ends at the current progress. setState chooses the bitmap set for the recording or analyzing
 * phase and for tennis or other capture modes. The surface callbacks supply the holder and layout
 * rectangles, and each setProgress redraws the whole bar. surfaceChanged needs the base bitmaps
 * already loaded, which initialize ensures through setState.
 */
package com.draratro.motionshot.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

public class RecordProgressView extends SurfaceView implements SurfaceHolder.Callback {
    protected Context context;
    /**
     * Static, so every instance shares the height read by the latest initialize. Every rectangle
     * spans 0 to barHeight vertically.
     */
    protected static int barHeight;
    protected SurfaceHolder holder;
    protected Rect bounds;
    protected int viewWidth;

    protected Bitmap leftBase;
    protected Bitmap centerBase;
    protected Bitmap rightBase;
    protected Rect leftRect;
    protected Rect centerRect;
    protected Rect rightRect;
    /**
     * drawProgress moves its right edge to the fill width. Its other edges stay as surfaceChanged
     * set them.
     */
    public Rect progressRect;

    /**
     * Fill width in pixels when progress reaches maxProgress; surfaceChanged sets it to the view
     * width.
     */
    protected int maxWidth;
    /**
     * The progress value that fills the whole bar. It must not be zero, because drawProgress
     * divides by it.
     */
    public int maxProgress = 1000;
    /**
     * Null until the first setState, which forces that first call to load bitmaps.
     */
    private RecordPhase phase = null;
    private CaptureMode shootingMode = CaptureMode.Camera;

    private Bitmap leftRec;
    private Bitmap centerRec;
    private Bitmap rightRec;

    public RecordProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context);
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context);
    }

    public RecordProgressView(Context context) {
        super(context);

        initialize(context);
    }

    /**
     * Skips null or already recycled fill bitmaps, so repeated calls recycle each bitmap only
     * once.
     */
    private void recycleBitmaps() {
        if (centerRec != null && !centerRec.isRecycled()) {
            centerRec.recycle();
        }
        if (leftRec != null && !leftRec.isRecycled()) {
            leftRec.recycle();
        }
        if (rightRec != null && !rightRec.isRecycled()) {
            rightRec.recycle();
        }
    }

    /**
     * Redraws the full bar for one progress value. It returns without drawing while no surface
     * holder is set or no canvas can be locked.
     */
    protected void drawProgress(int progress) {
        if (holder == null) {
            return;
        }

        // Only the upper end is clamped. Zero or negative progress draws the base alone, because
        // the fill block below needs progress above zero.
        if (progress > maxProgress) {
            progress = maxProgress;
        }

        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // Scales progress to pixels with integer division. Example: maxProgress 1000, maxWidth 720
        // and progress 500 give 500 * 720 / 1000 = 360.
        int width = progress * maxWidth / maxProgress;
        progressRect.right = width;

        // Clears the surface to transparent before drawing, so a shrinking fill leaves no old
        // pixels behind.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(leftBase, null, leftRect, null);
        canvas.drawBitmap(centerBase, null, centerRect, null);
        canvas.drawBitmap(rightBase, null, rightRect, null);

        if (progress > 0) {
            int leftWidth = leftRec.getWidth();
            int rightWidth = rightRec.getWidth();
            // When the fill is narrower than both caps together, both caps still keep their full
            // width. Example: caps 12 and 10 pixels wide with width 15 draw the left cap at 0 to
            // 12 and the right cap at 12 to 22.
            if (width < (leftWidth + rightWidth)) {
                // Too short for a center part: right cap drawn directly after the left cap
                canvas.drawBitmap(leftRec, null, new Rect(0, 0, leftWidth, barHeight), null);
                canvas.drawBitmap(rightRec, null, new Rect(leftWidth, 0, leftWidth + rightWidth,
                        barHeight), null);
            } else {
                // Left cap, stretched center part, right cap ending at the progress position
                canvas.drawBitmap(leftRec, null, new Rect(0, 0, leftWidth, barHeight), null);
                // The center stretches from the end of the left cap to width minus the right cap's
                // width, so the right cap ends exactly at width.
                canvas.drawBitmap(centerRec, null, new Rect(leftWidth, 0, width - rightWidth,
                        barHeight), null);
                canvas.drawBitmap(rightRec, null, new Rect(width - rightWidth, 0, width, barHeight),
                        null);
            }
        }

        // Each canvas returned by lockCanvas is paired with this post, which shows the new frame.
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Skipped in the layout editor, where no surface callbacks are registered and no bitmaps are
     * loaded.
     */
    protected void initialize(Context context) {
        if (!isInEditMode()) {
            this.context = context;
            barHeight = AppUtils.getDimensionPixels(context, R.dimen.recording_progress_height);
            // The holder stays null until surfaceCreated, so any draw before then returns early.
            holder = null;

            getHolder().addCallback(this);
            // Loads the recording bitmaps for the default Camera mode; surfaceChanged relies on
            // them for the base widths.
            setState(RecordPhase.Recording, shootingMode);
        }
    }

    /**
     * Switches the bitmap set for a phase and capture mode. The phase must not be null, since the
     * switch reads it. Nothing is redrawn here, so new bitmaps show on the next drawProgress.
     */
    public final void setState(RecordPhase phase, CaptureMode mode) {
        // Reloads only when the phase or mode differs from the stored pair; repeating the same
        // pair keeps the loaded bitmaps.
        if (this.phase == null || !this.phase.equals(phase)
                || !this.shootingMode.equals(mode)) {
            this.phase = phase;
            this.shootingMode = mode;
            if (!isInEditMode()) {
                // Phases other than Recording and Analyzing store the new pair but keep the
                // current bitmaps.
                switch (phase) {
                    case Recording:
                        recycleBitmaps();
                        // TennisVideo uses the tennis drawables and every other mode uses the
                        // plain ones. In Recording the fill uses the rec images.
                        if (this.shootingMode == CaptureMode.TennisVideo) {
                            centerBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_center_close_tennis);
                            leftBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_left_close_tennis);
                            rightBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_right_close_tennis);
                            centerRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_center_tennis);
                            leftRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_left_tennis);
                            rightRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_right_tennis);
                        } else {
                            centerBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_center_close);
                            leftBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_left_close);
                            rightBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_right_close);
                            centerRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_center);
                            leftRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_left);
                            rightRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_rec_right);
                        }
                        break;
                    case Analyzing:
                        recycleBitmaps();
                        // Analyzing uses the same base images as Recording; only the fill changes,
                        // to the normal images.
                        if (this.shootingMode == CaptureMode.TennisVideo) {
                            centerBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_center_close_tennis);
                            leftBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_left_close_tennis);
                            rightBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_right_close_tennis);
                            centerRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_center_close_tennis);
                            leftRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_left_close_tennis);
                            rightRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_right_close_tennis);
                        } else {
                            centerBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_center_close);
                            leftBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_left_close);
                            rightBase = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_base_right_close);
                            centerRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_center_close);
                            leftRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_left_close);
                            rightRec = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.time_normal_right_close);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Public way to redraw. Values above maxProgress draw a full bar.
     */
    public void setProgress(int progress) {
        drawProgress(progress);
    }

    /**
     * Takes effect from the next setProgress; the current drawing is not rescaled.
     */
    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    /**
     * Rebuilds every rectangle from the new width and the base bitmaps' widths, then draws an
     * empty bar.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        viewWidth = width;
        bounds = new Rect(0, 0, viewWidth, barHeight);

        // Example: width 720 with caps 12 and 10 wide gives left 0 to 12, center 12 to 710 and
        // right 710 to 720.
        leftRect = new Rect(bounds.left, bounds.top, bounds.left + leftBase.getWidth(),
                bounds.bottom);

        centerRect = new Rect(bounds.left + leftBase.getWidth(), bounds.top, bounds.right
                - rightBase.getWidth(), bounds.bottom);

        rightRect = new Rect(bounds.right - rightBase.getWidth(), bounds.top, bounds.right,
                bounds.bottom);

        progressRect = new Rect(0, 0, 0, barHeight);
        maxWidth = viewWidth;

        // Each size change resets the drawing to progress zero; earlier progress is not kept.
        drawProgress(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stored so drawProgress can lock canvases. surfaceChanged then follows and sets up the
        // rectangles.
        this.holder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the holder cleared, drawProgress returns early while no surface exists.
        this.holder = null;
    }
}
