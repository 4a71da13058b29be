/*
 * Draws a vertical speed fader on a TextureView surface and turns touches on it into a speed index
 * from 0 to 39. Bitmaps are decoded once in initViews; layoutRects, run from the surface-texture
 * callbacks, builds every rect, and updateRects then moves only their vertical bounds as the index
 * changes. onTouchEvent changes speedIndex from drags on the thumb or taps on the plus and minus
 * strips, starts a timer whose period depends on the index, reports changes to the listener
 * through notifySpeedChanged, and redraws through onFadeStart. The rects and pixelsPerStep exist
 * only after layoutRects has run, so touches and draws depend on the surface having become
 * available first.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The view registers itself as its own SurfaceTextureListener in initViews, so layout and the
 * first draw happen when the surface appears or is resized.
 */
public class ObjectSpeedFaderView extends FaderTextureView implements TextureView.SurfaceTextureListener{

	// private variables
	private Context context;

	/**
	 * Extra gap, in pixels, between each of the plus and minus strips and the slider end, added to
	 * half of scaleRadius.
	 */
	private int sliderVerticalMargin;
	private int balloonIconMarginLeft;
	/**
	 * Half the height difference between the balloon and the first figure, used by updateRects to
	 * center the figure vertically; for example, a 100 px balloon and a 60 px figure give 20.
	 */
	private int balloonTopOffset;
	private int scaleRadius;
	/**
	 * Non-null only while a press is active; it is cancelled on release and replaced by
	 * restartTimer whenever a new period is needed.
	 */
	private Timer timer;
	/**
	 * Last index sent through onValueChange, which notifySpeedChanged compares against to skip
	 * repeated reports; it starts at the initial index 29.
	 */
	private int lastSpeedIndex;

	/* --------------------------------------------
	 * bitmaps
	 * --------------------------------------------- */
	private Bitmap baseBitmap;
	private Bitmap speedBitmap;
	private Bitmap pointCloseBitmap;
	private Bitmap pointOpenBitmap;
	private Bitmap plusBitmap;
	private Bitmap minusBitmap;
	private Bitmap offscreenBitmap;
	private Bitmap balloonBitmap;
	/**
	 * Forty bitmaps indexed directly by speedIndex: positions 0 to 19 hold the m20 to m01 images,
	 * and 20 to 39 hold the 01 to 20 images.
	 */
	private ArrayList speedBitmaps;
	private Bitmap currentSpeedBitmap;
	/**
	 * Twelve figures after initViews: six decoded images followed by their horizontally mirrored
	 * copies in the same order.
	 */
	ArrayList figureBitmaps;

	/* --------------------------------------------
	 * rects
	 * --------------------------------------------- */
	private Rect baseRect;
	private Rect speedRect;
	private Rect plusRect;
	private Rect minusRect;
	private Rect sliderRect;
	private Rect pointCloseRect;
	private Rect pointOpenRect;
	private Rect balloonRect;
	private Rect figureRect;
	private Rect currentSpeedRect;

	/* --------------------------------------------
	 * paint
	 * --------------------------------------------- */
	private Paint basePaint;
	private Paint grayPaint;
	private Paint accentPaint;

	/* --------------------------------------------
	 * properties
	 * --------------------------------------------- */
	private int speedIndex;
	/**
	 * Slider height divided by 39, so indices 0 to 39 span the whole slider, with index 0 at
	 * sliderRect.bottom and 39 at its top.
	 */
	private double pixelsPerStep;

	/**
	 * True while the thumb is being dragged; it switches drawing from the closed point to the
	 * balloon and gates ACTION_MOVE handling.
	 */
	private boolean balloonVisible;
	/**
	 * Set on ACTION_DOWN over the plus or minus strip and cleared on release or cancel; the step
	 * itself is applied only on release.
	 */
	private boolean plusPressed;
	private boolean minusPressed;

	/**
	 * Applied to basePaint once; that paint's alpha is overwritten with the fade alpha before each
	 * draw.
	 */
	private int defaultColor = 0xFF20C0C0;

	/**
	 * Chooses one of the first six figures; onFadeStart adds half the list size to reach the
	 * mirrored copy, so the value must stay below figureBitmaps.size()/2.
	 */
	int figureIndex = 0;

	// constructor
	public ObjectSpeedFaderView (Context context) {
		// All three constructors defer to initViews once the superclass is constructed, so each
		// variant loads the same bitmaps and paints.
		super(context);
		initViews(context);
	}

	public ObjectSpeedFaderView (Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ObjectSpeedFaderView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		}

	/**
	 * Decodes a drawable and scales it, with filtering, to the pixel size of two dimension
	 * resources; it reads the context field, so it works only after initViews has stored it.
	 */
	private Bitmap loadScaledBitmap(int resourceId, int widthDimenId, int heightDimenId) {
		int width = AppUtils.getDimensionPixels(context, widthDimenId);
		int height = AppUtils.getDimensionPixels(context, heightDimenId);
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return Bitmap.createScaledBitmap(original, width, height, true);
	}

	/**
	 * Moves only the vertical bounds of the point, balloon, figure and speed rects to follow
	 * speedIndex; horizontal bounds stay as layoutRects set them. Example: sliderRect.bottom 500,
	 * pixelsPerStep 10, index 29 and a 40 px point give top 190 and bottom 230. It also refreshes
	 * currentSpeedBitmap, so speedIndex must already be within 0..39.
	 */
	private void updateRects() {
		pointCloseRect.top = (int) (sliderRect.bottom - (speedIndex * pixelsPerStep) - (pointCloseBitmap.getHeight() / 2));
		pointCloseRect.bottom = (int) (sliderRect.bottom - (speedIndex * pixelsPerStep) + (pointCloseBitmap.getHeight() / 2));
		pointOpenRect.top = (int) (sliderRect.bottom - (speedIndex * pixelsPerStep) - (pointOpenBitmap.getHeight() / 2));
		pointOpenRect.bottom = (int) (sliderRect.bottom - (speedIndex * pixelsPerStep) + (pointOpenBitmap.getHeight() / 2));
		// The balloon is centered on the closed point, whose bounds track the thumb even while the
		// open point is the one drawn.
		balloonRect.top = pointCloseRect.centerY() - (balloonBitmap.getHeight() / 2);
		balloonRect.bottom = pointCloseRect.centerY() + (balloonBitmap.getHeight() / 2);

		// Insetting by balloonTopOffset on both edges centers the figure vertically inside the
		// balloon.
		figureRect.top = balloonRect.top + balloonTopOffset;
		figureRect.bottom = balloonRect.bottom - balloonTopOffset;
		currentSpeedBitmap = (Bitmap) speedBitmaps.get(speedIndex);
		currentSpeedRect.top = balloonRect.centerY() - (currentSpeedBitmap.getHeight() / 2);
		currentSpeedRect.bottom = balloonRect.centerY() + (currentSpeedBitmap.getHeight() / 2);
	}

	/**
	 * Sets up paints, decodes every bitmap and reads the dimensions; it must finish before
	 * layoutRects, which reads these sizes.
	 */
	private void initViews(Context context) {
		// initialize member variables
		this.context = context;
		balloonVisible = false;

		// Registering here lets the surface callbacks below lay out and draw the fader.
		setSurfaceTextureListener(this);

		basePaint = new Paint();
		basePaint.setAntiAlias(true);

		basePaint.setColor(defaultColor);

		grayPaint = new Paint();
		grayPaint.setColor(Color.argb(0xff, 0xa4, 0xa7, 0xad));
		grayPaint.setAntiAlias(true);

		accentPaint = new Paint();
		accentPaint.setColor(Color.argb(0xff, 0xd7, 0xff, 0x1b));
		accentPaint.setAntiAlias(true);

		// read bitmaps
		baseBitmap = loadScaledBitmap(R.drawable.slider_base, R.dimen.edit_slider_base_w, R.dimen.edit_slider_base_h);
		// The speed image keeps its decoded size, unlike the other slider parts, and layoutRects
		// centers it on the slider.
		speedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed);

		int speedBitmapHeight = speedBitmap.getHeight();

		pointCloseBitmap = loadScaledBitmap(R.drawable.slider_point_close, R.dimen.edit_slider_point_close_w, R.dimen.edit_slider_point_close_h);
		plusBitmap = loadScaledBitmap(R.drawable.slider_plus_nr, R.dimen.edit_slider_plus_w, R.dimen.edit_slider_plus_h);
		minusBitmap = loadScaledBitmap(R.drawable.slider_minus_nr, R.dimen.edit_slider_minus_w, R.dimen.edit_slider_minus_h);
		balloonBitmap = loadScaledBitmap(R.drawable.slider_balloon_speed, R.dimen.edit_slider_balloon_w, R.dimen.edit_slider_balloon_h);
		pointOpenBitmap = loadScaledBitmap(R.drawable.slider_point_open, R.dimen.edit_slider_point_open_w, R.dimen.edit_slider_point_open_h);
		// The order of these additions defines which image each speed index shows: 40 entries, one
		// per index.
		speedBitmaps = new ArrayList();
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m20));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m19));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m18));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m17));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m16));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m15));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m14));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m13));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m12));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m11));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m10));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m09));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m08));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m07));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m06));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m05));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m04));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m03));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m02));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_m01));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_01));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_02));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_03));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_04));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_05));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_06));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_07));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_08));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_09));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_10));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_11));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_12));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_13));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_14));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_15));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_16));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_17));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_18));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_19));
		speedBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_speed_20));
		// Index 29 selects the slider_speed_10 image and is where the thumb starts.
		speedIndex = 29;
		currentSpeedBitmap = (Bitmap) speedBitmaps.get(speedIndex);

		figureBitmaps = new ArrayList();
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed1));
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed2));
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed3));
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed4));
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed5));
		figureBitmaps.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.slider_figure_speed6));
		// append horizontally mirrored copies of the figures
		Matrix matrix = new Matrix();
		matrix.preScale(-1,1);
		int width = ((Bitmap) figureBitmaps.get(0)).getWidth();
		int height = ((Bitmap) figureBitmaps.get(0)).getHeight();

		// The size is read before the loop because the loop appends to the same list; reading
		// size() on each pass would never end.
		int size = figureBitmaps.size();
		for (int i = 0; i < size; i++) {
			// The crop size comes from the first figure, so every figure is expected to be at
			// least that large.
			figureBitmaps.add(Bitmap.createBitmap((Bitmap) figureBitmaps.get(i),0,0,width , height,matrix,false));
		}

		balloonIconMarginLeft = AppUtils.getDimensionPixels(context, R.dimen.edit_balloon_icon_margin_left);
		balloonTopOffset = (balloonBitmap.getHeight() - ((Bitmap) figureBitmaps.get(0)).getHeight()) / 2;

		int balloonBitmapHeight= balloonBitmap.getHeight();
		int speedBitmapHeight2 = ((Bitmap) speedBitmaps.get(0)).getHeight();

		sliderVerticalMargin = AppUtils.getDimensionPixels(context, R.dimen.edit_slider_vertical_margin);
		scaleRadius = AppUtils.getDimensionPixels(context, R.dimen.edit_scale_radius);
		lastSpeedIndex = speedIndex;

		offscreenBitmap = Bitmap.createBitmap(balloonBitmap.getWidth(), balloonBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(offscreenBitmap);
	}

	/**
	 * Calls onValueChange when the index differs from the last reported one or animate is set,
	 * passing 0.0 as the second value and recording the index; otherwise it calls onDragEnd.
	 * Release paths pass true, so a plus tap at index 39 still reports 39 although clamping left
	 * it unchanged. Without a listener nothing is sent and lastSpeedIndex is not updated.
	 */
	private void notifySpeedChanged(boolean animate) {
		if (listener != null) {
			if (speedIndex != lastSpeedIndex || animate) {
				listener.onValueChange(speedIndex, 0.0, animate);
				lastSpeedIndex = speedIndex;
			} else {
				listener.onDragEnd();
			}
		}
	}

	/**
	 * Replaces any running timer with one whose delay and period shrink as the index moves away
	 * from the middle. Above 20 the period is 1000/(index-20) ms: index 29 gives 111 and 39 gives
	 * 52; at or below 20 it is 1000/(21-index): 20 gives 1000 and 0 gives 47. Both divisors are at
	 * least 1 for indices 0..39. java.util.Timer runs the task on its own background thread.
	 */
	private void restartTimer() {
		// Cancelling before creating the new timer keeps two timers from running the task at once.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		int period;
		if (speedIndex > 20) {
			period = 1000 / (speedIndex - 20);
		} else {
			period = 1000 / (21 - speedIndex);
		}

		timer = new Timer();
		timer.schedule(new FaderTimerTask(this), period, period);
	}

	/**
	 * Builds every rect from the width passed in as centerX, the bitmap sizes and the view's
	 * position on screen. The base is right-aligned: its left edge is centerX minus its width
	 * minus the right-margin dimension. Vertically it is centered on the screenHeight value and
	 * shifted into view coordinates by the view's on-screen top.
	 */
	private void layoutRects(int centerX) {

		// get the coordinates of View on the screen
		int[] location = new int[2];
		getLocationOnScreen(location);

		/* --------------------------------------------
		 * layout rects of fader
		 * --------------------------------------------- */
		int screenHeight = AppUtils.getScreenSize(context).x;
		int baseWidth = baseBitmap.getWidth();
		// Example: screenHeight 1080, base height 600 and a view top of 100 on screen give baseTop
		// 240 - 100 = 140.
		int baseTop = (screenHeight - baseBitmap.getHeight()) / 2 - location[1];
		int baseLeft = centerX - baseWidth - AppUtils.getDimensionPixels(getContext(), R.dimen.edit_slider_right_margin);
		int baseHeight = baseBitmap.getHeight();
		baseRect = new Rect(baseLeft, baseTop, baseLeft + baseWidth, baseTop + baseHeight);

		int plusBitmapHeight = plusBitmap.getHeight();
		// Plus occupies a strip at the top of the base and minus a strip at the bottom, both as
		// wide as the base; touches are tested against these vertical bands.
		plusRect = new Rect(baseRect.left, baseRect.top, baseRect.right, baseRect.top + plusBitmapHeight);
		int minusBitmapHeight = minusBitmap.getHeight();
		minusRect = new Rect(baseRect.left, baseRect.bottom - minusBitmapHeight, baseRect.right, baseRect.bottom);

		// slider rect
		int sliderTop = plusRect.bottom + scaleRadius / 2 + sliderVerticalMargin;
		int sliderBottom = minusRect.top - scaleRadius / 2 - sliderVerticalMargin;
		sliderRect = new Rect(baseLeft, sliderTop, baseLeft + baseWidth, sliderBottom);

		// speed rect
		pixelsPerStep = (double) sliderRect.height() / 39;
		int delta = (int) (speedIndex * pixelsPerStep);
		int closeBitmapWidth = pointCloseBitmap.getWidth();
		int closeBitmapHeight = pointCloseBitmap.getHeight();
		int tempTop = sliderRect.bottom - delta - (closeBitmapHeight / 2);
		int tempBottom = sliderRect.bottom - delta + (closeBitmapHeight / 2);
		// The closed point is left-aligned to the base, while the open point below is
		// right-aligned to it.
		pointCloseRect = new Rect(baseLeft, tempTop, baseLeft + closeBitmapWidth, tempBottom);
		int left = sliderRect.centerX() - speedBitmap.getWidth() / 2;
		int top = sliderRect.centerY() - speedBitmap.getHeight() / 2;
		int right = sliderRect.centerX() + speedBitmap.getWidth() / 2;
		int bottom = sliderRect.centerY() + speedBitmap.getHeight() / 2;
		speedRect = new Rect( left, top, right, bottom);

		/* --------------------------------------------
		 * layout rects of balloon
		 * --------------------------------------------- */
		int openBitmapWidth = pointOpenBitmap.getWidth();
		int openBitmapHeight = pointOpenBitmap.getHeight();
		left = baseRect.right - openBitmapWidth;
		top = sliderRect.bottom - delta - openBitmapHeight / 2;
		right = baseRect.right;
		bottom = sliderRect.bottom - delta + openBitmapHeight / 2;
		pointOpenRect = new Rect(left, top, right, bottom);

		// The balloon sits left of the open point, overlapping it by balloonIconMarginLeft, and is
		// vertically centered on the closed point.
		left = pointOpenRect.left - balloonBitmap.getWidth() + balloonIconMarginLeft;
		top = pointCloseRect.centerY() - (balloonBitmap.getHeight() / 2);
		right = pointOpenRect.left + balloonIconMarginLeft;
		bottom = pointCloseRect.centerY() + (balloonBitmap.getHeight() / 2);
		balloonRect = new Rect(left, top, right, bottom);

		/* --------------------------------------------
		 * layout rects of stuff inside balloon
		 * --------------------------------------------- */
		left = balloonRect.left + balloonIconMarginLeft;
		top = balloonRect.centerY() - (currentSpeedBitmap.getHeight() / 2);
		right = balloonRect.left + balloonIconMarginLeft + ((Bitmap) figureBitmaps.get(0)).getWidth();
		bottom = balloonRect.centerY() + (currentSpeedBitmap.getHeight() / 2);
		figureRect = new Rect(left, top, right, bottom);

		// The speed image starts where the figure ends.
		left = figureRect.right;
		top = balloonRect.centerY() - (currentSpeedBitmap.getHeight() / 2);
		right = figureRect.right + currentSpeedBitmap.getWidth();
		bottom = balloonRect.centerY() + (currentSpeedBitmap.getHeight() / 2);
		currentSpeedRect = new Rect(left, top, right, bottom);
	}


	/**
	 * Redraws the whole fader at the given alpha and stores that alpha for later redraws. It is
	 * synchronized, so only one thread at a time locks and draws the canvas. Exceptions while
	 * drawing are printed, and the finally block still posts the canvas.
	 */
	@Override
	protected final synchronized void onFadeStart(int alpha) {
		this.alpha = alpha;

		Canvas canvas = this.lockCanvas();
		if (canvas == null) {
			this.unlockCanvasAndPost(canvas);
			return;
		}

		try {
			// Clearing to transparent first removes whatever the canvas held, so translucent draws
			// at a low alpha do not mix with stale pixels.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			// Every bitmap below is drawn with basePaint, so this single alpha fades the whole
			// fader.
			basePaint.setAlpha(alpha);

			// draw base
			canvas.drawBitmap(baseBitmap, null, baseRect, basePaint);

			// draw the speed image on the slider
			canvas.drawBitmap(speedBitmap, null, speedRect, basePaint);

			// draw +/- bitmaps
			canvas.drawBitmap(plusBitmap, null, plusRect, basePaint);
			canvas.drawBitmap(minusBitmap, null, minusRect, basePaint);

			grayPaint.setAlpha(alpha);
			accentPaint.setAlpha(alpha);

			if (balloonVisible) {
				// draw balloon bitmap
				canvas.drawBitmap(balloonBitmap, null, balloonRect, basePaint);
				canvas.drawBitmap(pointOpenBitmap, null, pointOpenRect, basePaint);
				canvas.drawBitmap(currentSpeedBitmap, null, currentSpeedRect, basePaint);
				// Indices 20 and above, which show the 01 to 20 images, use the original figure;
				// lower indices use its mirrored copy six places later.
				if (speedIndex >= 20) {
					canvas.drawBitmap(((Bitmap) figureBitmaps.get(figureIndex)), null, figureRect, basePaint);
				} else {
					canvas.drawBitmap(((Bitmap) figureBitmaps.get(figureIndex + (figureBitmaps.size()/2))), null, figureRect, basePaint);
				}
			} else {
				// Without a drag, only the closed point marks the thumb.
				canvas.drawBitmap(pointCloseBitmap, null, pointCloseRect, basePaint);
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			this.unlockCanvasAndPost(canvas);
		}

	}

	/**
	 * Stores the listener for drag and value callbacks; null turns notifications off, because
	 * every call site checks for it.
	 */
	public final void setListener(FaderChangeListener listener) {
		this.listener = listener;
	}

	/* --------------------------------------------
	 * callbacks of SurfaceTextureListener
	 * --------------------------------------------- */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// The surface width is passed as centerX, so the fader is laid out against the right edge;
		// it is drawn right after layout with the stored alpha.
		int centerX = width;
		layoutRects(centerX);
		onFadeStart(alpha);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// A resize lays everything out again from the new width and redraws, keeping the thumb at
		// the current speedIndex.
		int centerX = width;
		layoutRects(centerX);
		onFadeStart(alpha);
	}

	/**
	 * Returning false tells TextureView not to release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	/* --------------------------------------------
	 * callback of touch event
	 * --------------------------------------------- */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view declines the event, so it is not consumed.
		if (!this.isEnabled()) {
			return false;
		}

		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		// ACTION_DOWN tests only the left bound and the vertical bands, checking the thumb before
		// the plus and minus strips, so a thumb overlapping a strip takes the press. Returning
		// false here means Android sends no later events of that gesture to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int left = baseRect.centerX() - baseBitmap.getWidth() / 2;
			int right = baseRect.centerX() + baseBitmap.getWidth() / 2;
			if (left <= eventX && pointCloseRect.top <= eventY && eventY <= pointCloseRect.bottom) {
				if (listener != null) {
					listener.onDragStart();
				}
				// Showing the balloon switches the drawing and enables ACTION_MOVE handling.
				balloonVisible = true;
			} else if (left <= eventX && plusRect.top <= eventY && eventY <= plusRect.bottom) {
				plusPressed = true;
			} else if (left <= eventX && minusRect.top <= eventY && eventY <= minusRect.bottom) {
				minusPressed = true;
			} else {
				return false;
			}
			// The timer starts for every accepted press, including plus and minus.
			updateRects();
			restartTimer();

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!balloonVisible) {
				return false;
			}
			// This local copy shadows the field; the field keeps the last reported index for
			// notifySpeedChanged.
			int lastSpeedIndex = speedIndex;
			// The pixel offset from the slider bottom is divided by pixelsPerStep and rounded,
			// then clamped to 0..39. Example: bottom 500, y 245 and 10 px per step give 25.5,
			// which rounds to 26; a touch below the slider gives a negative value that is clamped
			// to 0.
			int tempSpeedIndex = (int) Math.round((sliderRect.bottom - eventY) / pixelsPerStep);
			tempSpeedIndex = Math.max(tempSpeedIndex, 0);
			speedIndex = Math.min(tempSpeedIndex, 39);
			updateRects();
			// The timer period depends on the index, so the timer restarts only when the index
			// actually changes.
			if (lastSpeedIndex != speedIndex) {
				restartTimer();
				notifySpeedChanged(false);
			}

		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// animate true makes notifySpeedChanged always report the speed, even when the drag
			// ends on the index it started on. A cancelled drag ends as a release does; a
			// cancelled press on + or - steps nothing.
			if (balloonVisible) {
				notifySpeedChanged(true);
				balloonVisible = false;

			} else if (event.getAction() == MotionEvent.ACTION_CANCEL && (plusPressed || minusPressed)) {
				plusPressed = false;
				minusPressed = false;
			} else if (plusPressed) {
				// The step is clamped, so a press at 39 stays at 39 but still reports through
				// notifySpeedChanged(true); minus behaves the same at 0.
				speedIndex++;
				speedIndex = Math.min(speedIndex, 39);
				updateRects();
				notifySpeedChanged(true);
				plusPressed = false;
			} else if (minusPressed) {
				speedIndex--;
				speedIndex = Math.max(speedIndex, 0);
				updateRects();
				notifySpeedChanged(true);
				minusPressed = false;
			} else {
				return false;
			}

			// Every handled release or cancel stops the timer, including a cancelled plus or minus
			// press.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

		}
		// Every consumed event, including actions not matched above, ends with a redraw at the
		// stored alpha.
		onFadeStart(alpha);
		return true;
	}
}
