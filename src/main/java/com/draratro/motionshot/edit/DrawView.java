/*
 * Shows edit-screen effect previews on a SurfaceView, scaling each rendered frame to the canvas
 * height and centring it before posting. One-shot previews are rendered either by FrameCompositor
 * or, for stripe and grid effects, by the GridOverlayRenderer that also handles this view's
 * touches. Playback runs on a java.util.Timer whose FramePlaybackTask pulls frames through
 * renderFrameAt. The isAnimating flag is set by scheduleTimer and cleared by stopTimer, and frames
 * are only drawn while it is true. startEffect runs a DrawLoopRunnable thread, or parks the effect
 * in pendingEffect while isDrawing is set.
 */
package com.draratro.motionshot.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;
import com.draratro.motionshot.edit.grid.GridOverlayRenderer;

import java.util.Timer;
import java.util.TimerTask;

public class DrawView extends SurfaceView implements SurfaceHolder.Callback {
	private Paint paint;
	private SurfaceHolder holder;
	private Context context;
	/**
	 * Reused for every frame so drawFrame allocates no Rect per draw.
	 */
	private Rect drawRect = new Rect();
	FaderCallback listener;
	ClipEffect pendingEffect = null;
	ClipEffect currentEffect = null;
	boolean isDrawing = false;
	int currentFrame = 0;
	private Thread animationThread;
	private volatile Timer animationTimer = null;
	private volatile boolean isAnimating = false;
	GridOverlayRenderer gridTouchListener;

	public DrawView(Context context) {
		super(context);
		this.context = context;
		initView(this.context);
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * All constructors end here, so every instance registers its surface callback and routes
	 * touches to the grid overlay, which reports back through a DrawViewFaderListener.
	 */
	private void initView(Context context) {
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		AppUtils.getScreenSize(context);
		this.gridTouchListener = new GridOverlayRenderer(context);
		this.gridTouchListener.setListener(new DrawViewFaderListener(this));
		this.setOnTouchListener(this.gridTouchListener);
		this.setLongClickable(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A size change resets the listener first, then gives the overlay the new surface size for
		// mapping touches.
		if (this.listener != null) {
			this.listener.onReset();
		}
		this.gridTouchListener.setViewSize(width, height);
	}

	private void drawFrame(Bitmap renderedBitmap) {
		if (holder != null) {
			// lockCanvas can return null when the surface is not ready, in which case the frame is
			// dropped.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				computeDrawRect(drawRect, getContext(), canvas,
						renderedBitmap.getWidth(), renderedBitmap.getHeight());

				canvas.drawBitmap(renderedBitmap, null, drawRect, paint);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	static void postFrame(DrawView view, Bitmap renderedBitmap) {
		view.drawFrame(renderedBitmap);
	}

	static void showEffectFrame(DrawView view, ClipEffect p) {
		// The frame cache is cleared before each one-shot render, so the preview is built from
		// scratch.
		FrameCompositor.clearFrameCache();
		Bitmap renderedBitmap;
		// grid-based effects are rendered by the touch overlay
		if (!p.isStripeOrGrid()) {
			renderedBitmap = FrameCompositor.renderBitmap(p);
		} else {
			renderedBitmap = view.gridTouchListener.render(p);
		}
		if (renderedBitmap != null) {
			view.drawFrame(renderedBitmap);
		}
	}

	public static void logFrameInfo() {
		String str = "drawer.getFrameNum(): " + FrameCompositor.getFrameNum()
				+ " height: " + FrameCompositor.getHeight() + " width: "
				+ FrameCompositor.getWidth();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	/**
	 * Only one Timer exists at a time: a second call while one is running drops the new task but
	 * still marks the view as animating.
	 */
	private synchronized void scheduleTimer(TimerTask task, long delay,
			long interval) {
		if (animationTimer == null) {
			animationTimer = new Timer();
			animationTimer.schedule(task, delay, interval);
		}
		isAnimating = true;
	}

	static ClipEffect clearPendingEffect(DrawView view, ClipEffect p) {
		view.pendingEffect = null;
		return null;
	}

	/**
	 * 現在表示中のBitmapを取得.
	 * 
	 * @return 現在表示中のBitmap
	 */
	public static Bitmap getCurrentBitmap() {
		return FrameCompositor.getPreviewBitmap();
	}

	public final void setListener(FaderCallback listener) {
		this.listener = listener;
	}

	/**
	 * While a draw is in progress the effect is only queued, replacing any earlier queued one.
	 */
	public final void startEffect(ClipEffect p) {
		if (isDrawing) {
			pendingEffect = p;
		} else {
			currentEffect = p;
			animationThread = new Thread(new DrawLoopRunnable(this));
			animationThread.start();
		}
	}

	protected final void renderFrameAt(final ClipEffect p, int frameNum) {
		try {
			Bitmap renderedBitmap = FrameCompositor
					.getFrameBitmap(p, frameNum);
			// A frame arriving after stopTimer has cleared isAnimating, or one already recycled,
			// is skipped.
			if (renderedBitmap != null && !renderedBitmap.isRecycled() && isAnimating) {
						drawFrame(renderedBitmap);
			}
		} catch (Exception e) {
		}
	}

	protected final void startAnimation(final ClipEffect p,boolean force) {
		try {
			FrameCompositor.resetBitmaps();
			// DISAPPEAR plays nothing; the bitmaps are still reset first.
			if (p.type==EffectType.DISAPPEAR) {
				return;
			}
			this.currentFrame = p.startFrame;
			// Zero framerate and speed factor fall back to 15 and 1. The interval is whole
			// milliseconds: an effective rate of 15 gives 1000 / 15 = 66 ms.
			if (p.framerate==0){
				p.framerate = 15.0F;
			}
			if (p.speedFactor==0){
				p.speedFactor = 1.0F;
			}
			int interval = (int) (1000.0 / p.getEffectiveRate());
			TimerTask task = new FramePlaybackTask(this, p, true);
			this.scheduleTimer(task, interval, interval);
		} catch (Exception ignore) {
		}
	}

	protected final synchronized void stopTimer() {
		if (animationTimer != null) {
			// The timer is cancelled and nulled so the next scheduleTimer call creates a fresh
			// one.
			animationTimer.cancel();
			animationTimer = null;
		}
		isAnimating = false;
	}
	
	
	/**
	 * Keeps the aspect ratio at the given height. For example, height 1080 with a 640x480 frame
	 * gives width 1080 / 480 * 640 = 1440.
	 */
	public static Point2 computeScaledSize(int parentHeight, int width, int height) {
		return new Point2((int) ((double) parentHeight / height * width), parentHeight);
	}
	
	public static void computeDrawRect(Rect rect, Context context, Canvas canvas, int width, int height) {
		canvas.getWidth();
		int cHeight = canvas.getHeight();
		Point2 size = computeScaledSize(cHeight ,width ,height);
		Point2 screen = new Point2(canvas.getWidth(), cHeight);
		// Offsets centre the scaled frame; a negative offset means it overflows the canvas on that
		// axis.
		int offsetX = (screen.x - size.x) / 2;
		int offsetY = (screen.y - size.y) / 2;
		rect.set(offsetY, offsetX, size.y + offsetY, size.x + offsetX);
	}

	public final void renderEffectAsync(ClipEffect p) {
		Thread t = new Thread (new ShowFrameRunnable(this, p));
		t.start();
	}

	/**
	 * @return the isAnimating
	 */
	public final boolean isAnimating() {
		return isAnimating;
	}
}
