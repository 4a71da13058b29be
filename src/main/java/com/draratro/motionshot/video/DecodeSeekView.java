/*
 * Draws a seek bar on a surface-backed RecordProgressView. Three bitmaps form the bar; once
 * setValueRange has been called, a handle bitmap, a translucent circle and a filled pie sector
 * also mark the position. surfaceChanged computes the bar rectangles and the drawable width,
 * setProgress moves the marker along that width, and currentValue against maxValue sets the pie
 * sweep. Every change goes through drawProgress, which draws nothing while the inherited holder is
 * null.
 */
package com.draratro.motionshot.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.RecordProgressView;
import com.draratro.motionshot.record.CaptureMode;
import com.draratro.motionshot.record.RecordPhase;

/**
 * A view drawable that displays decode buar &temporal media edit handlers
 *
 */
public class DecodeSeekView extends RecordProgressView {

  private int thumbHeight;
  private int thumbWidth;
  private int progressY;
  /**
   * Last value passed to setProgress, in units of the inherited maxProgress.
   */
  int progress;
  Bitmap handleNormal;
  Bitmap handlePressed;
  Bitmap handleCurrent;
  
  private int progressRadius;
  DecodeSeekListener seekListener;
  
  /**
   * currentValue over maxValue gives the pie sweep as a fraction of a full turn.
   */
  private float currentValue = 0;
  
  private float maxValue = 100;
  
  /**
   * False until setValueRange runs; while false only the bar is drawn.
   */
  private boolean progressActive = false;
  
  private int handleWidth = 0;
  
  private int sideWidth = 0;
  
  private View.OnTouchListener touchListener = new VideoSeekTouchListener(this);

  /**
   * コンストラクタ
   */
  public DecodeSeekView(Context context) {
      super(context);
      initView(context);
  }

  public DecodeSeekView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
  }

  public DecodeSeekView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      initView(context);
  }
  
  private void initView(Context context) {
      getHolder().setFormat(PixelFormat.TRANSPARENT);
      setBackgroundColor(Color.TRANSPARENT);
      setOnTouchListener(touchListener);
      
      // Needs centerBase already decoded by initialize; the bar is as tall as that bitmap.
      barHeight = centerBase.getHeight();
      
      progressRadius = AppUtils.getDimensionPixels(context, R.dimen.video_decoding_progress_radius);
      progressY = AppUtils.getDimensionPixels(context, R.dimen.video_decoding_progress_py);
      AppUtils.getDimensionPixels(context, R.dimen.video_decoding_thumb_height);
      handleWidth = AppUtils.getDimensionPixels(context, R.dimen.edit_time_handler_width);
      sideWidth = AppUtils.getDimensionPixels(context, R.dimen.video_decoding_fg_side_width);
  }
  
  public final void resetValue() {
      // Empties the pie but leaves the marker at the current progress.
      currentValue = 0;
      drawProgress(progress);
  }
  
  /**
   * シーク範囲を設定
   * @param min 0未満は0にする
   * @param max 動画の時間
   */
  public final void setValueRange(float min, float max) {
      // Enables the marker for this and every later draw; a negative min such as -3 starts the pie
      // at 0.
      progressActive = true;
      maxValue = max;
      currentValue = min;
      if (currentValue < 0) {
          currentValue =0;
      }
      drawProgress(progress);
  }
  
  /**
   * 進捗バーを描画する。
   */
  @Override
  protected final void drawProgress(int progress)
  {
      if (holder == null)
          return;

      // Clamps so the marker never passes the right end of progressRect.
      if (progress > maxProgress)
          progress = maxProgress;

      Canvas canvas = holder.lockCanvas();
      if (canvas != null) {
          // Clears to transparent first so nothing from the previous frame shows through the
          // transparent areas.
          canvas.drawColor(0, PorterDuff.Mode.CLEAR);
          canvas.drawBitmap(leftBase, null, leftRect, null);
          canvas.drawBitmap(centerBase, null, centerRect, null);
          canvas.drawBitmap(rightBase, null, rightRect, null);
          
          // Multiplies before dividing to keep integer precision: maxWidth 900, progress 50 and
          // maxProgress 200 give dx 225, a quarter of the way along progressRect.
          int dx = (maxWidth * progress / maxProgress);
          int cx = progressRect.left + dx;
          int cy = progressY;
          
          if (progressActive) {
              Paint paint = new Paint();
              
              paint.setAntiAlias(true);
              
              // Centres the handle horizontally on cx with its bottom on the view's bottom edge.
              Rect bound = new Rect(cx-(thumbWidth/2), getHeight()-thumbHeight, cx+(thumbWidth/2), getHeight());
              canvas.drawBitmap(handleCurrent, null, bound, paint);
              
              paint.setColor(Color.WHITE);
              paint.setAlpha(50);
              canvas.drawCircle(cx, cy, progressRadius, paint);

              paint.setColor(0xFFD7FF1B);
              paint.setAlpha(255);

              RectF oval = new RectF((float)(cx - progressRadius),
                                     (float)(cy - progressRadius),
                                     (float)(cx + progressRadius),
                                     (float)(cy + progressRadius));

              // Sweeps clockwise from the top: currentValue 25 with maxValue 100 gives 90 degrees,
              // a quarter pie.
              canvas.drawArc(oval, -90.0f, 360.0f*currentValue/maxValue, true, paint);     

          }

          holder.unlockCanvasAndPost(canvas);
      }
  }

  @Override
  protected final void initialize(Context context) {
      // holder starts null and this view registers itself as the holder callback, so drawProgress
      // draws nothing until holder is set.
      holder = null;
      getHolder().addCallback(this);
      this.context = context;

      centerBase = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_center_open);
      leftBase = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_left_open);
      rightBase = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_base_right_open);
      handleNormal = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_handle_import_nr);
      handlePressed = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.time_handle_import_pr);
      
      // The handle rectangle is sized from the normal image whichever bitmap handleCurrent holds.
      handleCurrent = handleNormal;

      thumbHeight = handleNormal.getHeight();
      thumbWidth = handleNormal.getWidth();
      
      setState(RecordPhase.Recording, CaptureMode.Video);
  }

  @Override
  public final void setProgress(int progress) {
      // Redraws only when the value changes.
      if (progress != this.progress) {
          this.progress = progress;
          drawProgress(this.progress);
      }
  }

  @Override
  public final void setMaxProgress(int value) {
	  super.setMaxProgress(value);
  }
  
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      this.viewWidth = width;
      // Insets the bar by handleWidth on each side and keeps it barHeight tall at the bottom; the
      // caps take their bitmap widths and the centre piece stretches between them.
      bounds = new Rect(handleWidth, getHeight()-barHeight, viewWidth-handleWidth, getHeight());
      leftRect = new Rect(bounds.left, bounds.top, bounds.left+leftBase.getWidth(), bounds.bottom);
      centerRect = new Rect(bounds.left+leftBase.getWidth(), bounds.top, bounds.right
              -rightBase.getWidth(), bounds.bottom);
      rightRect = new Rect(bounds.right-rightBase.getWidth(), bounds.top,
              bounds.right, bounds.bottom);
     
      // The marker range lies a further sideWidth in from each end: viewWidth 1000, handleWidth 40
      // and sideWidth 10 give progressRect 50 to 950 and maxWidth 900.
      progressRect = new Rect(bounds.left+sideWidth, getHeight()-barHeight, bounds.right-sideWidth, getHeight());
      maxWidth = progressRect.width();
      
      // Redraws because the rectangles drawProgress uses were just replaced.
      drawProgress(progress);
  }

}
