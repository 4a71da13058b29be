/*
 * Draws a vertical twelve-step fader onto the canvas of a TextureView and turns touches into step
 * changes for a FaderChangeListener. When the surface becomes available or changes size,
 * layoutSlider computes every rectangle from the bitmap sizes and the view width, and onFadeStart
 * then paints the whole control at the stored alpha. Touch handling changes index, moves the
 * pointer rectangles through updatePositions, reports through notifyListener and repaints. Index 0
 * is the top step, and the plus button lowers the index.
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

import java.util.ArrayList;

public class ObjectVolumeFaderView extends FaderTextureView implements TextureView.SurfaceTextureListener
{
    private Context context;
    private Rect sliderRect;
    /**
     * Pixel distance between neighbouring steps, set in layoutSlider. Index times this, plus
     * sliderRect.top, gives the centre of the pointer.
     */
    private double stepHeight;

    private Paint basePaint;

    /**
     * activePaint fills the scale dots above the pointer (lower indices), and inactivePaint fills
     * the dots below it.
     */
    private Paint activePaint;
    private Paint inactivePaint;

    /**
     * The number image shown in the balloon; updatePositions sets it to the entry of numberBitmaps
     * at index.
     */
    protected Bitmap numberBitmap;
    private Rect figureRect;
    private Rect numberRect;

    protected Bitmap figureBitmap;
    /**
     * Number images ordered by index. Their count fixes the number of steps and the upper bound of
     * index.
     */
    protected ArrayList numberBitmaps;


    private Bitmap balloonBitmap;
    private Bitmap pointOpenBitmap;


    private Bitmap baseBitmap;
    private Rect baseRect;

    private Bitmap plusBitmap;
    private Rect plusRect;

    private Bitmap minusBitmap;
    private Rect minusRect;
    private Bitmap pointCloseBitmap;


    /**
     * Set while a drag that began on the pointer is in progress; when drawing, it chooses between
     * the open pointer with its balloon and the closed pointer.
     */
    private boolean pointerPressed;
    /**
     * Set by a press on plus or minus and cleared on release or cancel; the step itself happens on
     * release.
     */
    private boolean plusTouched;
    private boolean minusTouched;


    private Rect balloonRect;
    private Rect pointOpenRect;
    private Rect pointCloseRect;

    /**
     * Radius of each scale dot. Half of it, plus verticalMargin, keeps the end dots clear of the
     * plus and minus images.
     */
    private int scaleRadius;

    private Bitmap buffer;
    private int balloonMarginLeft;
    private int iconMarginTop;
    private int numMarginTop;
    private int verticalMargin;


    /**
     * Current step, from 0 at the top to numberBitmaps.size() - 1 at the bottom.
     */
    protected int index;
    /**
     * The last index sent through onValueChange; notifyListener compares against it to choose
     * between a value report and a plain drag end.
     */
    private int lastNotifiedIndex;


    public ObjectVolumeFaderView(Context context)
    {
        super(context);
        initialize(context);
    }

    public ObjectVolumeFaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public ObjectVolumeFaderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Sends onValueChange when forced or when index differs from the last reported one, and
     * otherwise sends only onDragEnd; the second argument is passed as 0.0. For example, with
     * lastNotifiedIndex 3, index 3 and forceWrite false, only onDragEnd fires; with forceWrite
     * true, the same state sends onValueChange(3, 0.0, true).
     */
    private void notifyListener(boolean forceWrite)
    {
        if (listener != null)
        {
            if (index == lastNotifiedIndex && !forceWrite)
            {
                listener.onDragEnd();
            }
            else
            {
                listener.onValueChange(index, 0.0, forceWrite);
                lastNotifiedIndex = index;
            }
        }
    }

    /**
     * Moves only the vertical edges of the pointer, balloon, figure and number rectangles to the
     * current index; the horizontal edges stay where layoutSlider put them. It needs layoutSlider
     * to have created the rectangles first. The width of numberRect is not recomputed, which works
     * because every number image is scaled to the same dimensions.
     */
    private void updatePositions()
    {
        pointCloseRect.top = (int)(index * stepHeight + sliderRect.top - pointCloseBitmap.getHeight() / 2);
        pointCloseRect.bottom = (int)(index * stepHeight + sliderRect.top + pointCloseBitmap.getHeight() / 2);

        pointOpenRect.top = (int) (index * stepHeight + sliderRect.top - pointOpenBitmap.getHeight() / 2);
        pointOpenRect.bottom = (int) (index * stepHeight + sliderRect.top + pointOpenBitmap.getHeight() / 2);

        balloonRect.top = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        balloonRect.bottom = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;

        figureRect.top = balloonRect.top + iconMarginTop;
        figureRect.bottom = figureRect.top + figureBitmap.getHeight();
        numberBitmap = (Bitmap) numberBitmaps.get(index);

        numberRect.top = figureRect.top + numMarginTop;
        numberRect.bottom = numberRect.top + numberBitmap.getHeight();

    }

    /**
     * Builds every rectangle from the bitmap sizes. The base is placed at the right edge of the
     * view, inset by a right-margin dimension. It is centred vertically on the screen-size value
     * and shifted up by the view's on-screen top, so the result is in view coordinates. Plus fills
     * the top of the base, minus fills the bottom, and the slider track runs between them.
     */
    private void layoutSlider(int width)
    {
        final int[] location = new int[2];
        getLocationOnScreen(location);

        final int screenHeight = AppUtils.getScreenSize(context).x;


        final int left = baseBitmap.getWidth();
        final int top = (screenHeight - baseBitmap.getHeight()) / 2 - location[1];

        final int x = width - left - AppUtils.getDimensionPixels(getContext(), R.dimen.edit_slider_right_margin);
        final int y = top + baseBitmap.getHeight();

        baseRect = new Rect(x, top, x + left, y);

        final int plusY = top + plusBitmap.getHeight();
        plusRect = new Rect(x, top, x + left, plusY);

        final int minusY = y - minusBitmap.getHeight();
        minusRect = new Rect(x, minusY, x + left, y);

        // The track is inset from plus and minus by half a dot radius plus a margin, so the end
        // dots stay clear of the buttons.
        final int sliderTop = plusY + scaleRadius / 2 + verticalMargin;
        final int sliderBottom = minusY - scaleRadius / 2 - verticalMargin;

        sliderRect = new Rect(x, sliderTop, x + left, sliderBottom);
        // Twelve numbers give eleven gaps. For example, a 220-pixel track gives a stepHeight of
        // 20, so index 2 sits 40 pixels below the track top. This needs at least two numbers.
        stepHeight = (double) (sliderRect.height()) / (numberBitmaps.size() - 1);

        final int slideY = (int) (stepHeight * index);

        final int right = pointCloseBitmap.getWidth();
        final int pcb = (pointCloseBitmap.getHeight());
        final int pointCloseTop = sliderRect.top + slideY - pcb / 2;
        final int pointCloseBottom = sliderRect.top + slideY + pcb / 2;

        pointCloseRect = new Rect(x, pointCloseTop, x + right, pointCloseBottom);


        final int pob= pointOpenBitmap.getWidth();
        final int pobHeight = pointOpenBitmap.getHeight();

        // The open pointer is right-aligned with the right edge of the base, so a wider open image
        // extends to the left.
        final int pointOpenleft = x -  pob + baseBitmap.getWidth();
        final int pointOpenTop = sliderRect.top + slideY - pobHeight / 2;
        final int pointOpenRight = x + baseBitmap.getWidth();
        final int pointOpenBottom = sliderRect.top + slideY + pobHeight / 2;
        pointOpenRect = new Rect(pointOpenleft, pointOpenTop, pointOpenRight, pointOpenBottom);

        // The balloon sits left of the open pointer and overlaps it by balloonMarginLeft; both are
        // centred on the vertical centre of the closed pointer.
        int balleft = pointOpenRect.left - balloonBitmap.getWidth() + balloonMarginLeft;
        final int balTop = pointCloseRect.centerY() - balloonBitmap.getHeight() / 2;
        int balRight = pointOpenRect.left + balloonMarginLeft;
        final int balbottom = pointCloseRect.centerY() + balloonBitmap.getHeight() / 2;
        balloonRect = new Rect(balleft, balTop, balRight, balbottom);



        // The figure sits inside the balloon at its left and top margins. The number sits
        // immediately to the right of the figure, numMarginTop lower.
        int figL = balloonRect.left  + balloonMarginLeft;
        int figT = balloonRect.top + iconMarginTop;
        int figR = balloonRect.left + balloonMarginLeft + figureBitmap.getWidth();
        int figB = balloonRect.top + iconMarginTop + figureBitmap.getHeight();
        figureRect = new Rect(figL, figT, figR, figB);

        int numL = figureRect.right;
        int numT = figureRect.top + numMarginTop;
        int numR = figureRect.right + numberBitmap.getWidth();
        int numB = figureRect.top + numberBitmap.getHeight() + numMarginTop;
        numberRect = new Rect(numL, numT, numR, numB);

    }

    /**
     * Width and height are dimension resource ids. They are converted to pixels before the decoded
     * drawable is scaled with filtering.
     */
    protected final Bitmap loadScaledBitmap(int drawableId, int width, int height)
    {
        final int w = AppUtils.getDimensionPixels(context, width);
        final int h = AppUtils.getDimensionPixels(context, height);
        final Bitmap orig = BitmapFactory.decodeResource(context.getResources(), drawableId);
        return Bitmap.createScaledBitmap(orig, w, h, true);
    }

    // Index 0 is the top of the slider, so the numbers run from 12 down to 1.
    protected void loadNumberBitmaps()
    {
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_12, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_11, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_10, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_9, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_8, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_7, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_6, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_5, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_4, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_3, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_2, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        numberBitmaps.add(loadScaledBitmap(R.drawable.slider_number_1, R.dimen.edit_slider_number_w, R.dimen.edit_slider_number_h));
        // Matches the starting index of 2 set in initialize, so the first frame shows the number
        // for that step.
        numberBitmap = (Bitmap) numberBitmaps.get(2);
    }

    /**
     * Repaints the entire control at the given alpha, which is stored for later redraws from
     * touches and surface callbacks. The canvas is cleared first because each frame is drawn from
     * scratch. The method is synchronized, so two repaints of this view cannot run at once.
     */
    @Override
    final synchronized protected void onFadeStart(int alpha)
    {
        this.alpha = alpha;

        final Canvas c = lockCanvas();
        if (c == null)
        {
            unlockCanvasAndPost(c);
            return;
        }

        try
        {
            c.drawColor(0, PorterDuff.Mode.CLEAR);

            basePaint.setAlpha(this.alpha);
            c.drawBitmap(baseBitmap, null, baseRect, basePaint);
            c.drawBitmap(plusBitmap, null, plusRect, basePaint);
            c.drawBitmap(minusBitmap, null, minusRect, basePaint);

            // x walks down the track by stepHeight per dot, which is the same formula that places
            // the centre of the pointer.
            double x = sliderRect.top;

            activePaint.setAlpha(this.alpha);
            inactivePaint.setAlpha(this.alpha);

            // One scale dot per step; the dot at the current index is covered by the pointer.
            for (int i = 0; i < numberBitmaps.size(); i++)
            {
                if (i < index)
                {

                    c.drawCircle(baseRect.centerX(), (int) (x), scaleRadius, activePaint);
                }
                else if (i > index)
                {
                    c.drawCircle(baseRect.centerX(), (int) (x), scaleRadius, inactivePaint);
                }
                x += stepHeight;
            }



            // During a drag the balloon is drawn with the figure and number; otherwise only the
            // closed pointer is drawn.
            if (pointerPressed)
            {

                c.drawBitmap(balloonBitmap, null, balloonRect, basePaint);

                c.drawBitmap(pointOpenBitmap, null, pointOpenRect, basePaint);
                c.drawBitmap(figureBitmap, null, figureRect, basePaint);
                c.drawBitmap(numberBitmap, null, numberRect, basePaint);
            }
            else
            {

                c.drawBitmap(pointCloseBitmap, null, pointCloseRect, basePaint);

            }
        }
        catch (Exception e)
        {
            // Drawing errors are printed and swallowed, and the finally block still posts the
            // canvas.
            e.printStackTrace();
        }
        finally
        {
            unlockCanvasAndPost(c);
        }
    }

    /**
     * Called by every constructor. It registers this view as its own surface listener, builds the
     * paints and scaled bitmaps, and starts at index 2. lastNotifiedIndex is set equal to index,
     * so nothing counts as changed before the first touch.
     */
    protected final void initialize(Context context)
    {
        this.context = context;
        this.pointerPressed = false;

        setSurfaceTextureListener(this);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setColor(0xffd7ff1b);
        activePaint = new Paint();
        activePaint.setColor(Color.argb(255, 164, 167, 173));
        activePaint.setAntiAlias(true);
        inactivePaint = new Paint();
        inactivePaint.setColor(Color.argb(255, 215, 255, 27));
        inactivePaint.setAntiAlias(true);

        baseBitmap = loadScaledBitmap(R.drawable.slider_base, R.dimen.edit_slider_base_w, R.dimen.edit_slider_base_h);
        pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close, R.dimen.edit_slider_point_close_w, R.dimen.edit_slider_point_close_h);
        plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w, R.dimen.edit_slider_plus_h);
        minusBitmap = loadScaledBitmap(R.drawable.slider_minus_nr, R.dimen.edit_slider_minus_w, R.dimen.edit_slider_minus_h);

        balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon, R.dimen.edit_slider_balloon_w, R.dimen.edit_slider_balloon_h);
        pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open, R.dimen.edit_slider_point_open_w, R.dimen.edit_slider_point_open_h);
        figureBitmap = loadScaledBitmap(R.drawable.slider_figure_standard, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);
        balloonMarginLeft = AppUtils.getDimensionPixels(context, R.dimen.edit_balloon_icon_margin_left);
        iconMarginTop = AppUtils.getDimensionPixels(context, R.dimen.edit_balloon_icon_margin_top);
        numMarginTop = AppUtils.getDimensionPixels(context, R.dimen.edit_balloon_num_margin_top);


        numberBitmaps = new ArrayList();
        loadNumberBitmaps();

        scaleRadius = AppUtils.getDimensionPixels(context, R.dimen.edit_scale_radius);
        verticalMargin = AppUtils.getDimensionPixels(context, R.dimen.edit_slider_vertical_margin);

        index = 2;
        lastNotifiedIndex = index;

        buffer = Bitmap.createBitmap(balloonBitmap.getWidth(), balloonBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(buffer);

    }


    /**
     * Recycles the current figure image and loads the one for the given effect type; types not
     * listed fall back to the standard figure. Every figure is scaled to the same dimensions, so
     * figureRect stays valid. The new figure appears on the next repaint.
     */
    public final void setFigureStyle(EffectType type)
    {
        if ((null != figureBitmap) && (!figureBitmap.isRecycled()))
        {
            figureBitmap.recycle();
        }

        switch (type)
        {
            case NORMAL:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_standard, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
            case FADEIN:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_fadein, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
            case FADEOUT:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_fadeout, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
            case ANIMATION:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
            case LOOPANIM:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation_2, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
            case FADEANIM:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_animation_3, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;

            case DISAPPEAR:

                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_remove, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;

            default:
                figureBitmap = loadScaledBitmap(R.drawable.slider_figure_standard, R.dimen.edit_slider_figure_w, R.dimen.edit_slider_figure_h);

                break;
        }
    }

    public final void setListener(FaderChangeListener listener)
    {
        this.listener = listener;
    }

    /**
     * Switches the paints and the base, pointer, plus and balloon images to the tennis set. The
     * rectangles are not recomputed, which relies on the images keeping the same dimension
     * resources. The change shows on the next repaint.
     */
    public void setTennisMode(CaptureMode captureMode)
    {
        basePaint.setColor(0xaaaaaa);
        activePaint.setColor(Color.argb(255, 164, 167, 173));
        inactivePaint.setColor(Color.argb(255, 170, 170, 170));

        baseBitmap = loadScaledBitmap(R.drawable.slider_base_tennis, R.dimen.edit_slider_base_w, R.dimen.edit_slider_base_h);
        pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close_tennis, R.dimen.edit_slider_point_close_w, R.dimen.edit_slider_point_close_h);
        plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w, R.dimen.edit_slider_plus_h);
        balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon_tennis, R.dimen.edit_slider_balloon_w, R.dimen.edit_slider_balloon_h);
        pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open_tennis, R.dimen.edit_slider_point_open_w, R.dimen.edit_slider_point_open_h);
    }

    /**
     * Valid only after layoutSlider has created baseRect.
     */
    public final int getCenterX()
    {
        return baseRect.centerX();
    }

    /**
     * Before the first layout the call is ignored and index keeps its old value. After layout, the
     * pointer moves without a repaint or a listener call. index must lie in
     * 0..numberBitmaps.size() - 1, because updatePositions looks it up in numberBitmaps.
     */
    public final void setIndex(int index)
    {
        if (sliderRect != null)
        {
            this.index = index;

            updatePositions();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // The first layout happens here, and the control is then painted at the current alpha.
        layoutSlider(width);
        onFadeStart(alpha);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {

        layoutSlider(width);
        onFadeStart(alpha);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are ignored while the view is disabled or while no surface is available.
        if (!isEnabled() || !isAvailable())
        {
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Hit tests check only the left edge, with 5 pixels of slack, plus the vertical band.
            // The pointer is tested first, so it wins where it overlaps the plus or minus row.
            if (baseRect.left - 5 <= x && pointCloseRect.top <= y && y <= pointCloseRect.bottom)
            {
                if (listener != null)
                {
                    listener.onDragStart();
                }
                pointerPressed = true;
            }
            else if (plusRect.left - 5 <= x && plusRect.top <= y && y <= plusRect.bottom)
            {
                plusTouched = true;
            }
            else if (minusRect.left - 5 <= x && minusRect.top <= y && y <= minusRect.bottom)
            {
                minusTouched = true;
            }
            else
            {
                // Returning false for a down outside every target means the rest of that gesture
                // is not delivered to this view.
                return false;
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (!pointerPressed)
            {
                return false;
            }

            final int previous = index;

            // Snaps to the nearest step. With the track top at 100 and a stepHeight of 20, y 147
            // gives 2.35, which rounds to 2; the result is then clamped to 0..size - 1.
            index = (int) Math.round((y - sliderRect.top) / stepHeight);

            index = Math.max(index, 0);
            index = Math.min(index, numberBitmaps.size() - 1);

            updatePositions();

            // The listener hears about a move only when the step actually changes.
            if (previous != index)
            {
                notifyListener(false);
            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
            if (pointerPressed)
            {
                // Releasing the pointer always reports the value, even if it did not change. A
                // cancelled drag ends the same way; a cancelled press on plus or minus steps
                // nothing.
                notifyListener(true);
                pointerPressed = false;
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL && (plusTouched || minusTouched))
            {
                plusTouched = false;
                minusTouched = false;
            }
            else if (plusTouched)
            {
                // The plus button sits at the top, where the index is lowest.
                index = index - 1;
                // Clamping keeps the top step at 0, and the release is still reported when the
                // index was already 0.
                index = Math.max(index, 0);
                updatePositions();
                notifyListener(true);
                plusTouched = false;
            }
            else if (minusTouched)
            {
                // Minus moves down the track toward the last step. At the bottom the index stays
                // where it is, but the value is still reported.
                index = index + 1;
                index = Math.min(index, numberBitmaps.size() - 1);
                updatePositions();
                notifyListener(true);
                minusTouched = false;
            }
            else
            {
                // An up or cancel with no tracked press is left unhandled.
                return false;
            }
        }

        // Every handled event repaints at the current alpha, so the pointer, balloon and dots
        // follow the touch.
        onFadeStart(alpha);
        return true;
    }
}
