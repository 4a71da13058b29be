/*
 * Draws a horizontal time-range fader on a TextureView and lets the user drag it: a left handle, a
 * right handle and a center handle select a span. The span's ends are kept as pixel positions
 * inside usableRect and are reported to a FaderChangeListener as fractions of that rectangle's
 * width. The surface callbacks lay the track along the bottom faderHeight pixels and map the
 * stored fractional range onto pixels, and onTouchEvent moves startPx and endPx. Redraws go
 * through refresh into drawFrame. switchMode starts a zoom through the superclass, and onFadeEnd
 * picks the closed, mid or open bitmap set from a drawn height; handles are painted only while the
 * open set is in use.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.CaptureMode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own SurfaceTextureListener, so layout happens only once the surface exists; until
 * then trackRect and usableRect stay null and setRange only stores fractions.
 */
public class TimeRangeFaderView extends FaderTextureView implements TextureView.SurfaceTextureListener {
    /**
     * These three sizes are static, so every instance shares them and each construction overwrites
     * them with the same resource values.
     */
    private static int faderHeight;
    private static int handlerWidth;
    private static int handlerHeight;
    private int surfaceHeight = 0;
    private int surfaceWidth = 0;
    /**
     * The constructor path always replaces this initial value with secondMode, so a new view
     * starts in secondMode.
     */
    private int mode = ModeConstants.firstMode;
    /**
     * Set to true by any touch event and by an effective switchMode call; this class never sets it
     * back except during initialization.
     */
    public boolean touched = false;

    public TimeRangeFaderView(Context context) {
        super(context);
        initResources(context);
    }

    public TimeRangeFaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public TimeRangeFaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    /**
     * Redraws at the current pixel range by going through onFadeStart, which also reapplies the
     * current alpha to the paint before drawing.
     */
    private void refresh() {
        this.onFadeStart(this.alpha);
    }

    /**
     * Loads sizes and the default bitmap sets, and must run before any surface callback, because
     * those callbacks build rectangles from the static sizes.
     */
    private void initResources(Context context) {
        faderHeight = AppUtils.getDimensionPixels(context, R.dimen.edit_time_fader_height);
        AppUtils.getDimensionPixels(context, R.dimen.edit_time_small_fader_height);
        handlerWidth = AppUtils.getDimensionPixels(context, R.dimen.edit_time_handler_width);
        handlerHeight = AppUtils.getDimensionPixels(context, R.dimen.edit_time_handler_height);
        handlerMargin = AppUtils.getDimensionPixels(context, R.dimen.edit_time_handler_margin);
        fgSideWidth = AppUtils.getDimensionPixels(context, R.dimen.edit_time_fg_side_width);

        // -1 means no handle is being dragged; 0, 1 and 2 mean left, right and center, as
        // drawFrame and onTouchEvent use them.
        this.activeHandle = -1;

        // Registering here ties layout to onSurfaceTextureAvailable and
        // onSurfaceTextureSizeChanged below.
        this.setSurfaceTextureListener(this);
        this.paint = new Paint();

        // Bases
        this.openBaseCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_center_open);
        this.openBaseLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_left_open);
        this.openBaseRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_right_open);
        this.openNormalCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_center_open);
        this.openNormalLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_left_open);
        this.openNormalRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_right_open);

        this.closedBaseCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_center_close);
        this.closedBaseLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_left_close);
        this.closedBaseRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_right_close);
        this.closedNormalLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_left_close);
        this.closedNormalCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_center_close);
        this.closedNormalRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_right_close);

        this.midBaseCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_center_mid);
        this.midBaseLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_left_mid);
        this.midBaseRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_base_right_mid);
        this.midNormalLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_left_mid);
        this.midNormalCenter = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_center_mid);
        this.midNormalRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_normal_right_mid);

        // Defaults
        this.centerBitmap = openBaseCenter;
        // The view starts with the open set, so handles are drawn until onFadeEnd chooses another
        // set.
        this.leftBitmap = openBaseLeft;
        this.rightBitmap = openBaseRight;
        this.leftEdgeBitmap = openNormalLeft;
        this.fillBitmap = openNormalCenter;
        this.rightEdgeBitmap = openNormalRight;

        // Handles
        this.handleLeftNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_left_nr);
        this.handleRightNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_right_nr);
        this.handleCenterNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_center_nr);
        this.handleLeftPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_left_pr);
        this.handleRightPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_right_pr);
        this.handleCenterPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_handle_center_pr);

        // Defaults
        this.startPx = 0;
        // A 0..0 range acts as the "not laid out yet" marker that the surface callbacks test for
        // before filling the full usable width.
        this.endPx = 0; // will be corrected in surface construction
        this.notifiedStartPx = 0;
        this.notifiedEndPx = 0;

        // Overrides the field initializer, so a fresh view is in secondMode and the first
        // switchMode(firstMode) call takes effect.
        this.mode = ModeConstants.secondMode;
        touched = false;
    }

    /**
     * Reports the range as fractions of usableRect, measured from its left edge. Example: left
     * 100, width 800, startPx 300 and endPx 700 give start 0.25 and end 0.75. With no listener
     * nothing happens.
     */
    private void notifyValueChanged(boolean force) {
        if (listener != null) {
            // Held as a double so the division below is floating point rather than integer.
            double usedWidth = this.usableRect.width();

            // Same range and not forced
            if (startPx == notifiedStartPx && endPx == notifiedEndPx && !force) {
                // An unforced call with an unchanged range reports only the end of the drag, so
                // listeners get no duplicate value.
                listener.onDragEnd();
            } else {
                double start  = (startPx - this.usableRect.left) / usedWidth;
                double end    = (endPx - this.usableRect.left) / usedWidth;
                listener.onValueChange(start, end, force);

                // Remembering the reported pixels lets the next unforced call detect that nothing
                // moved.
                notifiedStartPx = startPx;
                notifiedEndPx   = endPx;
            }
        }
    }

    /**
     * Synchronized with the surface callbacks so layout rectangles are not rebuilt while a frame
     * is being painted.
     */
    private synchronized void drawFrame(int drawnStartPx, int drawnEndPx) {
        // lockCanvas can return null when no surface is ready; the null test below then skips
        // drawing, and the finally block posts only a canvas that was actually locked.
        Canvas c = lockCanvas();
        try {
            if (c == null || !this.isAvailable()) {
                return;
            }

            // Wipe
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw background
            Rect leftRect   = new Rect(trackRect.left, trackRect.top, trackRect.left + leftBitmap.getWidth(),    trackRect.bottom);
            // The background is three pieces: the left and right caps keep their bitmap widths,
            // and the center piece stretches over whatever width lies between them.
            Rect centerRect = new Rect(trackRect.left + leftBitmap.getWidth(), trackRect.top, trackRect.right - rightBitmap.getWidth(), trackRect.bottom);
            Rect rightRect  = new Rect(trackRect.right - rightBitmap.getWidth(), trackRect.top, trackRect.right, trackRect.bottom);
            c.drawBitmap(this.leftBitmap,   null, leftRect,   paint);
            c.drawBitmap(this.centerBitmap, null, centerRect, paint);
            c.drawBitmap(this.rightBitmap,  null, rightRect,  paint);

            // Draw fill area
            int loPx = Math.max(usableRect.left, drawnStartPx);
            // The fill is clipped to usableRect, so a range lying partly outside it draws no fill
            // beyond the usable area.
            int hiPx = Math.min(usableRect.right, drawnEndPx);

            // Check if close to edges
            if (drawnStartPx - usableRect.left < fgSideWidth) {
                // Close to the left, adjust
                loPx += fgSideWidth;
                // Draw fill end fadeout image
                Rect edgeRect = new Rect(loPx - this.leftEdgeBitmap.getWidth(), usableRect.top, loPx, usableRect.bottom);
                // When the start lies within fgSideWidth of the usable left edge, the fill start
                // moves right by fgSideWidth and the edge bitmap ends there. Example: left 100,
                // fgSideWidth 20, start 110 gives a fill from 130 and an edge ending at 130.
                c.drawBitmap(this.leftEdgeBitmap, null, edgeRect, paint);
            }

            if (usableRect.right - drawnEndPx < fgSideWidth) {
                // Close to the right, adjust
                hiPx -= fgSideWidth;
                // Draw fill end fadeout image
                Rect edgeRect = new Rect(hiPx, usableRect.top, hiPx + this.rightEdgeBitmap.getWidth(), usableRect.bottom);
                // This mirrors the left side: an end within fgSideWidth of the usable right edge
                // pulls the fill in by fgSideWidth and draws the right edge bitmap starting there.
                c.drawBitmap(this.rightEdgeBitmap, null, edgeRect, paint);
            }

            // Draw fill
            Rect fillRect = new Rect(loPx, usableRect.top, hiPx, usableRect.bottom);
            // The stretched fill is drawn last, over the background and between any edge pieces.
            c.drawBitmap(this.fillBitmap, null, fillRect, paint);

            // Reposition bars if open
            if (this.centerBitmap == this.openBaseCenter) {
                // Reposition
                this.handleLeftRect.left    = drawnStartPx - (handlerWidth - handlerMargin);
                // Only the horizontal bounds are moved; top and bottom keep the values set at
                // surface layout. Example: handlerWidth 40, margin 10, start 300 puts the left
                // handle at 270..310, overlapping the range by the margin.
                this.handleLeftRect.right   = drawnStartPx + handlerMargin;
                this.handleRightRect.left   = drawnEndPx - handlerMargin;
                this.handleRightRect.right  = drawnEndPx + handlerWidth - handlerMargin;

                // The center handle is centered on the fill rectangle that was actually drawn, so
                // it follows any edge adjustment made above.
                this.handleCenterRect.left  = (int) fillRect.exactCenterX() - (handlerWidth / 2);
                this.handleCenterRect.right = this.handleCenterRect.left + handlerWidth;

                // At most one handle is drawn pressed, the one named by activeHandle; any other
                // value draws all three normal. The hit rectangles are moved only on this open
                // path, so in the closed or mid state they keep their last open positions.
                if (this.activeHandle == 1) {
                    // Right handle
                    c.drawBitmap(this.handleCenterNormal, null, this.handleCenterRect, paint);
                    c.drawBitmap(this.handleLeftNormal,  null, this.handleLeftRect,  paint);
                    c.drawBitmap(this.handleRightPressed,  null, this.handleRightRect,  paint);
                } else if (this.activeHandle == 0) {
                    // Left handle
                    c.drawBitmap(this.handleCenterNormal, null, this.handleCenterRect, paint);
                    c.drawBitmap(this.handleLeftPressed,  null, this.handleLeftRect,  paint);
                    c.drawBitmap(this.handleRightNormal,  null, this.handleRightRect,  paint);
                } else if (this.activeHandle == 2) {
                    // Center handle
                    c.drawBitmap(this.handleCenterPressed, null, this.handleCenterRect, paint);
                    c.drawBitmap(this.handleLeftNormal,    null, this.handleLeftRect,  paint);
                    c.drawBitmap(this.handleRightNormal,   null, this.handleRightRect,  paint);
                } else {
                    // None
                    c.drawBitmap(this.handleCenterNormal, null, this.handleCenterRect, paint);
                    c.drawBitmap(this.handleLeftNormal,  null, this.handleLeftRect,  paint);
                    c.drawBitmap(this.handleRightNormal,  null, this.handleRightRect,  paint);
                }
            }
        } finally {
            // Unlocking inside finally posts the frame even if drawing throws, so the canvas is
            // never left locked.
            if (c != null) {
                unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * The fractions are stored first, so a call before layout is not lost: the surface callbacks
     * call setRange again with the stored values once the rectangles exist.
     */
    public final void setRange(double start, double end) {
        this.startValue = start;
        this.endValue   = end;

        if (trackRect == null)
            return;

        int usedWidth = usableRect.width();

        // Maps fractions onto usableRect and truncates toward zero. Example: width 800, left 100
        // and start 0.25 give 300; end 1.0 gives 900, the right edge.
        int newStartPx = (int) ((usedWidth * start) + usableRect.left);
        int newEndPx   = (int) ((usedWidth * end)   + usableRect.left);

        // Pixels are assigned directly, without clamping or notifying the listener, and refresh
        // then redraws them.
        startPx = newStartPx;
        endPx   = newEndPx;

        refresh();
    }

    @Override
    public final void onFadeStart(int value) {
        // The paint's alpha is the only thing applied here, so every bitmap in the frame fades
        // together.
        this.alpha = value;
        paint.setAlpha(this.alpha);

        // Normal draw update call
        drawFrame(startPx, endPx);
    }

    public final void setOnValueChangeListener(FaderChangeListener listener) {
        // Set listener
        this.listener = listener;
    }

    /**
     * Only TennisVideo replaces bitmaps; for any other mode this method does nothing. It also
     * resets the current set to open whatever the fade state is, and it does not redraw.
     */
    public final void applyVideoTypeBitmaps(CaptureMode type, Context genericContext) {
        if (type == CaptureMode.TennisVideo) {
            // Bases
            this.openBaseCenter = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_center_open_tennis);
            // Each bitmap reference is replaced with a newly decoded one, so the next drawFrame
            // uses the tennis art.
            this.openBaseLeft   = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_left_open_tennis);
            this.openBaseRight  = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_right_open_tennis);
            this.openNormalCenter = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_center_open_tennis);
            this.openNormalLeft  = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_left_open_tennis);
            this.openNormalRight = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_right_open_tennis);

            this.closedBaseCenter   = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_center_close_tennis);
            this.closedBaseLeft     = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_left_close_tennis);
            this.closedBaseRight    = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_right_close_tennis);
            this.closedNormalLeft   = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_left_close_tennis);
            this.closedNormalCenter = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_center_close_tennis);
            this.closedNormalRight  = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_right_close_tennis);

            this.midBaseCenter   = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_center_mid_tennis);
            this.midBaseLeft     = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_left_mid_tennis);
            this.midBaseRight    = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_base_right_mid_tennis);
            this.midNormalLeft   = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_left_mid_tennis);
            this.midNormalCenter = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_center_mid_tennis);
            this.midNormalRight  = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_normal_right_mid_tennis);

            // Defaults
            this.centerBitmap = openBaseCenter;
            this.leftBitmap = openBaseLeft;
            this.rightBitmap = openBaseRight;
            this.leftEdgeBitmap = openNormalLeft;
            this.fillBitmap = openNormalCenter;
            this.rightEdgeBitmap = openNormalRight;

            // Handles
            this.handleLeftNormal = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_left_nr_tennis);
            this.handleRightNormal = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_right_nr_tennis);
            this.handleCenterNormal = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_center_nr_tennis);
            this.handleLeftPressed = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_left_pr_tennis);
            this.handleRightPressed = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_right_pr_tennis);
            this.handleCenterPressed = BitmapFactory.decodeResource(genericContext.getResources(), R.drawable.time_handle_center_pr_tennis);
        }
    }

    /**
     * Picks the bitmap set from drawnPx in thirds of faderHeight. Example: faderHeight 90 gives
     * closed up to 30, mid from 31 to 60 and open above 60. It returns early if the surface has
     * not been laid out.
     */
    @Override
    protected final void onFadeEnd(int drawnPx) {
        if (trackRect == null || usableRect == null) return;

        // The shift and divide give two thirds of faderHeight for the mid threshold, computed in
        // integers.
        if (drawnPx <= faderHeight / 3) {
            // Closed
            this.centerBitmap = this.closedBaseCenter;
            this.leftBitmap = this.closedBaseLeft;
            this.rightBitmap = this.closedBaseRight;
            this.leftEdgeBitmap = this.closedNormalLeft;
            this.fillBitmap = this.closedNormalCenter;
            this.rightEdgeBitmap = this.closedNormalRight;
        } else if (drawnPx <= (faderHeight << 1 ) / 3) {
            // Mid size
            this.centerBitmap = this.midBaseCenter;
            this.leftBitmap = this.midBaseLeft;
            this.rightBitmap = this.midBaseRight;
            this.leftEdgeBitmap = this.midNormalLeft;
            this.fillBitmap = this.midNormalCenter;
            this.rightEdgeBitmap = this.midNormalRight;
        } else {
            // Open
            this.centerBitmap = this.openBaseCenter;
            this.leftBitmap = this.openBaseLeft;
            this.rightBitmap = this.openBaseRight;
            this.leftEdgeBitmap = this.openNormalLeft;
            this.fillBitmap = this.openNormalCenter;
            this.rightEdgeBitmap = this.openNormalRight;
        }

        // This puts the track and usable area back on the bottom faderHeight pixels of the
        // surface, whatever their vertical bounds were before.
        this.trackRect.top = surfaceHeight - faderHeight;
        this.trackRect.bottom = surfaceHeight;
        this.usableRect.top = surfaceHeight - faderHeight;
        this.usableRect.bottom = surfaceHeight;

        refresh();
    }

    /**
     * A call takes effect only when the mode really changes; asking for the current mode, or any
     * other value, changes nothing.
     */
    public final void switchMode(int selectedMode) {
        if (selectedMode == ModeConstants.firstMode) {
            if (mode == ModeConstants.secondMode) {
                touched = true;
                mode = ModeConstants.firstMode;
                // The two directions pass faderHeight and 0 in opposite order and use different
                // first arguments, 200 here and 100 below.
                startZoomThread(200, faderHeight, 0, true);
            }
        } else if (selectedMode == ModeConstants.secondMode) {
            if (mode == ModeConstants.firstMode) {
                touched = true;
                mode = ModeConstants.secondMode;
                startZoomThread(100, 0, faderHeight, true);
            }
        }
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    /**
     * The stored surface size only grows: a smaller reported width or height is ignored in favour
     * of the largest seen so far.
     */
    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surfaceTextureListener, int width, int height) {
        if (height > surfaceHeight) {
            surfaceHeight = height;
        }

        if (width > surfaceWidth) {
            surfaceWidth = width;
        }

        // The track is inset by handlerWidth on each side and sits on the bottom band. Example:
        // 1000x200 surface, handlerWidth 40, faderHeight 90 gives 40,110,960,200; fgSideWidth 20
        // then makes usableRect 60,110,940,200.
        this.trackRect      = new Rect(handlerWidth, surfaceHeight - faderHeight, surfaceWidth - handlerWidth, surfaceHeight);
        this.usableRect     = new Rect(this.trackRect);
        // Apply to side
        this.usableRect.left    += fgSideWidth;
        this.usableRect.right   -= fgSideWidth;

        // Only the first layout fills the whole usable width. Setting the notified values equal
        // keeps the next unforced notification from seeing a spurious change.
        if (startPx == 0 && endPx == 0) {
            this.startPx = usableRect.left;
            this.endPx = usableRect.right;

            this.notifiedStartPx    = this.startPx;
            this.notifiedEndPx      = this.endPx;
        }

        // The handle hit areas span from 0 to handlerHeight, measured from the top of the surface,
        // not just the fader band.
        this.leftHandleRect     = new Rect(startPx - handlerMargin, 0, startPx + handlerWidth - handlerMargin, handlerHeight);
        this.rightHandleRect    = new Rect(endPx   - handlerMargin, 0, endPx   + handlerWidth - handlerMargin, handlerHeight);
        // This placement uses half the span width rather than the midpoint; drawFrame recomputes
        // its horizontal bounds on the next open-state frame.
        this.centerHandleRect   = new Rect(((endPx - startPx) / 2) - (handlerWidth / 2), 0, ((endPx - startPx) / 2) + (handlerWidth / 2), handlerHeight);

        // Copies
        handleLeftRect          = new Rect(leftHandleRect);
        // handleLeftRect, handleRightRect and handleCenterRect are separate copies, which
        // drawFrame moves and touch handling hit-tests, while the original three keep the layout
        // values.
        handleRightRect         = new Rect(rightHandleRect);
        handleCenterRect        = new Rect(centerHandleRect);

        refresh();
        // Reapplies the stored fractions to the new usableRect and redraws, so a range set before
        // the surface existed takes effect now.
        setRange(startValue, endValue);
    }

    /**
     * Under the TextureView contract, returning false leaves releasing the SurfaceTexture to the
     * caller instead of the view.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTextureListener) {
        return false;
    }

    /**
     * This repeats the layout of onSurfaceTextureAvailable, except that the center handle
     * rectangle is not rebuilt and keeps its previous copy.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTextureListener, int width, int height) {
        if (height > surfaceHeight) {
            surfaceHeight = height;
        }

        if (width > surfaceWidth) {
            surfaceWidth = width;
        }

        this.trackRect      = new Rect(handlerWidth, surfaceHeight - faderHeight, surfaceWidth - handlerWidth, surfaceHeight);
        this.usableRect     = new Rect(this.trackRect);
        // Apply to side
        this.usableRect.left    += fgSideWidth;
        this.usableRect.right   -= fgSideWidth;

        if (startPx == 0 && endPx == 0) {
            this.startPx = usableRect.left;
            this.endPx = usableRect.right;

            this.notifiedStartPx    = this.startPx;
            this.notifiedEndPx      = this.endPx;
        }

        this.leftHandleRect     = new Rect(startPx - handlerMargin, 0, startPx + handlerWidth - handlerMargin, handlerHeight);
        this.rightHandleRect    = new Rect(endPx   - handlerMargin, 0, endPx   + handlerWidth - handlerMargin, handlerHeight);

        // Fresh copies replace the rectangles that drawFrame moved, so hit-testing restarts from
        // the new layout until the next open-state frame.
        handleLeftRect          = new Rect(leftHandleRect);
        handleRightRect         = new Rect(rightHandleRect);

        // Converts the stored fractions to pixels for the new width before redrawing, so the range
        // keeps its relative position when the surface grows.
        this.setRange(this.startValue, this.endValue);
        this.refresh();
    }

    /**
     * Drawing happens through lockCanvas, so no work is needed when the texture updates.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTextureListener) {
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This flag is set before the enabled and availability checks, so even a rejected touch
        // marks the view as touched.
        touched = true;

        if (!isEnabled() || !isAvailable()) {
            return false;
        }

        // getX and getY without an index read the first pointer, whichever pointer caused the
        // event.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final int action = event.getAction();
        // For a move the action index is 0, so moves are matched by the first pointer's id.
        final int idx = event.getActionIndex();
        final int moveId = event.getPointerId(idx);

        switch (action & MotionEvent.ACTION_MASK) {
            // The hit test tries the left handle, then the right, then the band between them; a
            // press outside all three leaves activeHandle at its previous value, normally -1 after
            // a release.
            case MotionEvent.ACTION_DOWN:
                // Only this pointer drives moves and the release; events from other pointers
                // return false. A new single-thread scheduler runs EnableFaderRunnable every 40 ms
                // from now until the matching up or a cancel shuts it down.
                this.activePointerId = moveId;

                this.scheduler = Executors.newScheduledThreadPool(1);
                this.scheduler.scheduleAtFixedRate(new EnableFaderRunnable(this),
                        0, 40, TimeUnit.MILLISECONDS);

                // Assign mode
                if (this.handleLeftRect.contains(x, y)) {
                    // Left
                    this.activeHandle = 0;
                } else if (this.handleRightRect.contains(x, y)) {
                    // Right
                    this.activeHandle = 1;
                } else if (new Rect(this.handleLeftRect.right, this.handleLeftRect.top, this.handleRightRect.left, this.handleRightRect.bottom).contains(x, y)) {
                    // Center
                    this.activeHandle = 2;
                }

                refresh();

                // Set these
                lastTouchX = x;

                // Notify
                if (listener != null) {
                    // onDragStart fires on every press, even one that hit no handle.
                    listener.onDragStart();
                }
                break;
            // A cancel, an up and a secondary pointer's up all end the drag in the same way, but
            // only for the pointer that pressed.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Returning false here leaves the drag running when a different finger lifts.
                if (this.activePointerId != moveId) {
                    return false;
                }

                // Invalidate mode
                this.activeHandle = -1;

                // Shutting down stops the repeating task started on the press; it is null only if
                // no press has been seen yet.
                if (this.scheduler != null) {
                    this.scheduler.shutdown();
                }

                // The redraw happens after activeHandle is cleared, so every handle is drawn in
                // its normal bitmap.
                refresh();

                // Notify
                notifyValueChanged(true);

                break;
            // Each move applies the x change since lastTouchX to the dragged handle or handles.
            case MotionEvent.ACTION_MOVE:

                // Check if this is the correct pointer
                if (this.activePointerId != moveId) {
                    return false;
                }

                // Check if we are dragging
                if (this.activeHandle == -1) {
                    // Moves are ignored when the press hit no handle.
                    return false;
                }

                // Assign x movement
                if (this.activeHandle == 0) {
                    // Left handle
                    startPx += (x - this.lastTouchX);
                    // Clamping keeps startPx inside usableRect; if the start would pass the end,
                    // it is placed one pixel before the end.
                    if (startPx < this.usableRect.left) {
                        startPx = this.usableRect.left;
                    } else if (startPx > endPx) {
                        startPx = endPx - 1;
                    } else if (!snapPending) {
                        // Save last position
                        this.lastTouchX = x;

                        // An in-range move without a pending snap stores x and returns here,
                        // skipping the refresh and notification below.
                        return true;
                    } else {
                        // Clear
                        snapPending = false;
                    }
                } else if (this.activeHandle == 1) {
                    // Right Handle
                    endPx += (x - this.lastTouchX);
                    // This mirrors the left handle: the end is clamped to the usable right edge,
                    // or placed one pixel past the start if it would cross it.
                    if (endPx > this.usableRect.right) {
                        endPx = this.usableRect.right;
                    } else if (endPx < startPx) {
                        endPx = startPx + 1;
                    } else if (!snapPending) {
                        // Save last position
                        this.lastTouchX = x;

                        return true;
                    } else {
                        // Clear
                        snapPending = false;
                    }
                } else if (this.activeHandle == 2) {
                    // Center
                    int newStartPx = startPx + (x - this.lastTouchX);
                    // Both ends shift by the same amount, so the span width stays the same unless
                    // a clamp below changes it.
                    int newEndPx   = endPx   + (x - this.lastTouchX);

                    // Check if in bounds
                    if (newStartPx < this.usableRect.left) {
                        // Overflow start
                        startPx = this.usableRect.left;
                        // An overflow on the left pins the start to the usable left edge and keeps
                        // the width. Example: left 60, range 80..380, x change -50 gives newStart
                        // 30, then start 60 and end 360.
                        endPx   = newEndPx + startPx - newStartPx;
                    } else if (newEndPx > this.usableRect.right) {
                        // Overflow end
                        endPx   = this.usableRect.right;
                        // An overflow on the right pins the end to the usable right edge and
                        // shifts the start by the same correction.
                        startPx = newStartPx + endPx - newEndPx;
                    } else {
                        // Move both sides
                        startPx = newStartPx;
                        endPx   = newEndPx;

                        // As with the end handles, an unclamped move without a snap pending
                        // returns before any redraw or notification.
                        if (!snapPending) {
                            // Save last position
                            this.lastTouchX = x;

                            return true;
                        } else {
                            // Clear
                            snapPending = false;
                        }
                    }
                }

                // Reached only after a clamp or with a snap pending: it redraws and sends an
                // unforced notification, which reports onDragEnd if the pixels did not change.
                refresh();
                notifyValueChanged(false);

                // Save last position
                this.lastTouchX = x;
                break;
            default:
                break;
        }

        // Events that are handled, including unhandled action types, are consumed so the view
        // keeps receiving the gesture.
        return true;
    }

    /**
     * Enabling or disabling redraws at once; onTouchEvent ignores touches while the view is
     * disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    /**
     * A single Paint whose alpha onFadeStart sets, shared by every bitmap draw.
     */
    private Paint paint;
    /**
     * Each bitmap set is a left, center and right triple; base pieces draw the background, and
     * normal pieces draw the fill and its edges.
     */
    private Bitmap closedNormalLeft, closedNormalCenter, closedNormalRight;
    private Bitmap openNormalLeft, openNormalCenter, openNormalRight;

    private Bitmap closedBaseLeft, closedBaseCenter, closedBaseRight;
    private Bitmap openBaseLeft, openBaseCenter, openBaseRight;

    private Bitmap midNormalLeft, midNormalCenter, midNormalRight;
    private Bitmap midBaseLeft, midBaseCenter, midBaseRight;

    /**
     * These six point into whichever set, open, mid or closed, onFadeEnd last chose; drawFrame
     * reads only these.
     */
    private Bitmap leftBitmap, centerBitmap, rightBitmap;
    private Bitmap leftEdgeBitmap, fillBitmap, rightEdgeBitmap;

    /**
     * Each handle has a normal and a pressed bitmap; drawFrame picks one of each pair from
     * activeHandle.
     */
    private Bitmap handleLeftNormal, handleLeftPressed, handleCenterNormal, handleCenterPressed, handleRightNormal, handleRightPressed;

    /**
     * x positions of the range ends in surface pixels, normally within usableRect with startPx
     * before endPx.
     */
    private int startPx, endPx;
    /**
     * The last pixel range sent to the listener, used to suppress unchanged unforced reports.
     */
    private int notifiedStartPx, notifiedEndPx;
    /**
     * The range as fractions of the usable width, stored by setRange and reapplied on each surface
     * layout; the default is the full width, 0 to 1.
     */
    private double startValue   = 0;
    private double endValue     = 1;

    private int activeHandle;
    /**
     * x of the last processed touch; drag deltas are measured from it.
     */
    private int lastTouchX;

    /**
     * While set, the next in-range move goes on to redraw and notify instead of returning early,
     * and that move clears it.
     */
    protected boolean snapPending;

    /**
     * Id of the pointer that started the drag; only its moves and release are handled.
     */
    private int activePointerId;

    /**
     * The full background area, null until the surface is first laid out, which several methods
     * use as their ready test.
     */
    private Rect trackRect;

    private Rect leftHandleRect, rightHandleRect, centerHandleRect;
    /**
     * Working copies of the handle rectangles, moved by drawFrame and hit-tested by onTouchEvent.
     */
    private Rect handleLeftRect, handleRightRect, handleCenterRect;

    /**
     * The track narrowed by fgSideWidth on each side; range ends are clamped to it and fractions
     * are measured across its width.
     */
    private Rect usableRect;

    /**
     * fgSideWidth is the inset used for usableRect and the edge pieces; handlerMargin is how far
     * each handle overlaps the range.
     */
    private int fgSideWidth, handlerMargin;

    /**
     * A new single-thread scheduler is created on each press and shut down on the matching release
     * or cancel.
     */
    private ScheduledExecutorService scheduler;
}
