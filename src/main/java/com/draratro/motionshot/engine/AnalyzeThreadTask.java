/*
 * Runs one worker of a multithreaded foreground/background analysis over frames cached as files
 * named sclip.input.file.N. Each worker feeds the first frame, every threadTotalNum-th frame
 * starting at threadIndex+1, and the last frame into an SClip engine, then stitches them. It
 * writes the aligned foreground either into preallocated bitmaps or into sclip.output.fg files,
 * and stores per-frame boxes and motion vectors as SClipFrame entries in fgSparseFrames. Callers
 * must call initialize and setResultObjectRef before run. Progress is reported on a 0 to 1000
 * scale, 300 for loading and 700 for output, and every exit from run releases the engine.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.video.PixelFormat;

import java.io.File;
import java.util.ArrayList;

public class AnalyzeThreadTask
  implements Runnable
{
  /**
   * Width*height int buffer, reused for the aligned foreground pixels and, in memory mode, for the
   * stitched background that getStitchedBg returns.
   */
  int mAnalyzeBuffer[];
  AnalyzeParams mParams;
  int mFrameCount;
  boolean mIsSucceeded = false;
  /**
   * Volatile so that a cancel from another thread is seen by the checks that run makes between its
   * steps.
   */
  volatile boolean isCancelRequested = false;
  /**
   * When true, results go into fgBitmap and mAnalyzeBuffer; when false, they are written as files
   * in the cache directory.
   */
  boolean hasCacheOnMemory = true;
  /**
   * Keyed by global frame index; initialize puts a null at each index, and run replaces those
   * entries with SClipFrame objects.
   */
  SparseArray fgSparseFrames;
  Bitmap fgBitmap[];
  Bitmap bgBitmap;
  /**
   * Caller-supplied map from frame index to a list of Rect; after run, each list holds only its
   * largest box.
   */
  SparseArray arrayRect;
  SparseArray arrayCenterPoint;
  byte mReadBuffer[];
  int mThreadIndex;
  int mThreadTotalNum;
  private boolean hasError = false;
  private ImageAnalyzerListener listener;

  public AnalyzeThreadTask(int frameCount, AnalyzeParams params, int threadIndex, int threadTotalNum, ImageAnalyzerListener listener)
  {
    this.mParams = params;
    this.mFrameCount = frameCount;
    this.mThreadIndex = threadIndex;
    this.mIsSucceeded = false;
    this.isCancelRequested = false;
    this.mThreadTotalNum = threadTotalNum;
    this.listener = listener;
  }

  /**
   * Builds a Rect from the engine's first foreground box, with left and top capped at the frame
   * size and right and bottom floored at zero; returns null when the engine reports no foreground
   * for the frame.
   */
  private Rect getFgRect(SClip clip, int frame, short[] centerXs, short[] centerYs, int threadIndex)
  {
    int count = clip.get_fg_num(frame, threadIndex);
    int left = this.mParams.width;
    int top = this.mParams.height;
    Rect rect;
    if (count > 0)
    {
      short[] lefts = new short[16];
      short[] tops = new short[16];
      short[] rights = new short[16];
      short[] bottoms = new short[16];
      clip.get_fg_bbox(frame, lefts, tops, rights, bottoms, centerXs, centerYs, threadIndex);
      int bottom = 0;
      int right = 0;
      for (int n = 0; n <= 0; n++)
      {
        left = Math.min(left, lefts[0]);
        top = Math.min(top, tops[0]);
        right = Math.max(0, rights[0]);
        bottom = Math.max(0, bottoms[0]);
      }
      rect = new Rect(left, top, right, bottom);
    }
    else
    {
      rect = null;
    }
    return rect;
  }

  /**
   * Bytes per frame file. YUV_420 uses 1.5 bytes per pixel, YUV_422 2 and every other format 4, so
   * 1920x1080 YUV_420 gives 3,110,400 bytes.
   */
  private int getRequiredSize(AnalyzeParams params)
  {
    double bytesPerPixel;
    switch (params.colorType)
    {
    case YUV_420:
      bytesPerPixel = 1.5D;
      break;
    case YUV_422:
      bytesPerPixel = 2.0D;
      break;
    default:
      bytesPerPixel = 4.0D;
      break;
    }
    return (int)(bytesPerPixel * (params.width * params.height));
  }

  public void cancel()
  {
    this.isCancelRequested = true;
  }

  public SparseArray getResultSparseArray()
  {
    return this.fgSparseFrames;
  }

  public int[] getStitchedBg()
  {
    return this.mAnalyzeBuffer;
  }

  public boolean hasError()
  {
    return this.hasError;
  }

  /**
   * Sizes the read buffer the same way getRequiredSize does (1920x1080 YUV_422 gives 4,147,200
   * bytes) and pre-fills fgSparseFrames with a null for every frame index.
   */
  public void initialize()
  {
    if (this.mParams.colorType == PixelFormat.YUV_420)
      this.mReadBuffer = new byte[(int)(this.mParams.width * this.mParams.height * 1.5D)];
    else if (this.mParams.colorType == PixelFormat.YUV_422)
      this.mReadBuffer = new byte[this.mParams.width * this.mParams.height << 1];
    else
      this.mReadBuffer = new byte[this.mParams.width * this.mParams.height << 2];
    this.mAnalyzeBuffer = new int[this.mParams.width * this.mParams.height];
    this.fgSparseFrames = new SparseArray(this.mFrameCount);
    for (int i = 0; i < this.mFrameCount; i++)
      this.fgSparseFrames.append(i, null);
  }

  public boolean isAnalysisSucceeded()
  {
    return this.mIsSucceeded;
  }

  @Override
  public void run()
  {
    // frames handled by this thread: the shared first and last frame plus every n-th frame in between
    int framesPerThread = (this.mFrameCount - 2 + (this.mThreadTotalNum - this.mThreadIndex - 1)) / this.mThreadTotalNum + 2;
    int threadTotalNum = this.mThreadTotalNum;
    int colorCode = PixelFormat.toCode(this.mParams.colorType);
    SClip clip = new SClip();
    clip.start(this.mParams.width, this.mParams.height, framesPerThread, !this.mParams.isExposureLocked, this.mThreadIndex);
    int addedCount = 0;
    try
    {
      // Every thread reads frame 0; a failure here sets the cancel flag, so the loop below
      // releases the engine and returns right away.
      File file = new File(this.mParams.cacheDir, "sclip.input.file." + "0");
      Helpers.readFile(this.mReadBuffer, file.getPath(), getRequiredSize(this.mParams));
      clip.addFrameBuffer(this.mReadBuffer, this.mParams.width, this.mParams.height, colorCode, this.mThreadIndex);
      addedCount = 1;
      if (!this.isCancelRequested && this.listener != null)
        this.listener.onProgress(null, 300 / framesPerThread, false);
    }
    catch (Exception ex)
    {
      this.isCancelRequested = true;
    }
    // Interior frames step by threadTotalNum from threadIndex+1 and stop before the last frame.
    int frameIndex = this.mThreadIndex + 1;
    boolean readFailed = false;
    while (frameIndex < this.mFrameCount - 1)
    {
      if (this.isCancelRequested)
      {
        clip.release(this.mThreadIndex);
        return;
      }
      File file = new File(this.mParams.cacheDir, "sclip.input.file." + String.valueOf(frameIndex));
      try
      {
        Helpers.readFile(this.mReadBuffer, file.getPath(), getRequiredSize(this.mParams));
        if (clip.addFrameBuffer(this.mReadBuffer, this.mParams.width, this.mParams.height, colorCode, this.mThreadIndex) == SClip.OE_RET.OEL_SUCCESS)
        {
          addedCount++;
          if (!this.isCancelRequested && this.listener != null)
            this.listener.onProgress(null, addedCount * 300 / framesPerThread, false);
          frameIndex += threadTotalNum;
          continue;
        }
        // A rejection or read error on frame indices up to 5 aborts the thread and leaves
        // mIsSucceeded false; a later failure only ends the loop and skips the last frame.
        if (frameIndex <= 5)
        {
          clip.release(this.mThreadIndex);
          return;
        }
        readFailed = true;
      }
      catch (Exception ex)
      {
        if (frameIndex <= 5)
        {
          clip.release(this.mThreadIndex);
          return;
        }
        readFailed = true;
      }
      break;
    }
    if (this.isCancelRequested)
    {
      clip.release(this.mThreadIndex);
      return;
    }
    // The last frame is added only when the loop ended without a failure; errors while adding it
    // are ignored.
    if (!readFailed)
    {
      try
      {
        File file = new File(this.mParams.cacheDir, "sclip.input.file." + String.valueOf(this.mFrameCount - 1));
        Helpers.readFile(this.mReadBuffer, file.getPath(), getRequiredSize(this.mParams));
        clip.addFrameBuffer(this.mReadBuffer, this.mParams.width, this.mParams.height, colorCode, this.mThreadIndex);
        int totalAdded = addedCount + 1;
        if (!this.isCancelRequested && this.listener != null)
          this.listener.onProgress(null, totalAdded * 300 / framesPerThread, false);
      }
      catch (Exception ex)
      {
      }
    }
    if (this.isCancelRequested)
    {
      clip.release(this.mThreadIndex);
      return;
    }
    // The stitch result gives the frame range in this engine's local numbering.
    SClip.OEL_STITCH_RESULT result = clip.stitch(this.mThreadIndex);
    int processed = 0;
    for (int frame = result.f_start; frame <= result.f_end; frame++)
    {
      // Maps local frame k to the global file index (k-1)*T + threadIndex+1; with T=3 and thread
      // 1, k=2 gives 5.
      int outputIndex = (frame - 1) * threadTotalNum + (this.mThreadIndex + 1);
      if (this.isCancelRequested)
      {
        clip.release(this.mThreadIndex);
        return;
      }
      File file = new File(this.mParams.cacheDir, "sclip.input.file." + String.valueOf(outputIndex));
      try
      {
        Helpers.readFile(this.mReadBuffer, file.getPath(), getRequiredSize(this.mParams));
        processed++;
        // The output stage covers 300 to 1000; for example, 2 of 4 frames gives 2*700/4+300 = 650.
        int progress = processed * 700 / (result.f_end - result.f_start + 1) + 300;
        boolean isKeyFrame = frame % (this.mThreadTotalNum + 1) == 0;
        if (this.hasCacheOnMemory)
        {
          // Memory mode: the aligned foreground is built in mAnalyzeBuffer, then copied into
          // fgBitmap[outputIndex], which must already be a width x height bitmap.
          clip.get_aligned_fg(this.mAnalyzeBuffer, frame, this.mReadBuffer, true, colorCode, this.mThreadIndex);
          this.fgBitmap[outputIndex].setPixels(this.mAnalyzeBuffer, 0, this.mParams.width, 0, 0, this.mParams.width, this.mParams.height);
          if (this.listener != null)
            this.listener.onProgressBitmap(this.fgBitmap[outputIndex], progress, isKeyFrame);
        }
        else
        {
          // File mode: the engine saves the aligned foreground itself, and only the path is
          // reported.
          String fgPath = this.mParams.cacheDir.getAbsolutePath() + "/sclip.output.fg." + outputIndex;
          clip.save_aligned_fg(fgPath, frame, this.mReadBuffer, true, colorCode, this.mThreadIndex);
          if (this.listener != null)
            this.listener.onProgress(fgPath, progress, isKeyFrame);
        }
      }
      catch (Exception ex)
      {
        // An error on any frame sets the cancel flag, so the check after the loop releases the
        // engine and returns with hasError true.
        this.isCancelRequested = true;
        this.hasError = true;
      }
    }
    if (this.isCancelRequested)
    {
      clip.release(this.mThreadIndex);
      return;
    }
    String bgPath = this.mParams.cacheDir.getAbsolutePath() + "/sclip.output.bg";
    for (int frame = result.f_start; frame <= result.f_end; frame++)
    {
      int outputIndex = (frame - 1) * threadTotalNum + (this.mThreadIndex + 1);
      // The engine fills fixed 16-slot arrays, and the first fgCount boxes and centers are copied
      // into lists.
      int fgCount = clip.get_fg_num(frame, this.mThreadIndex);
      ArrayList rects = new ArrayList(fgCount);
      ArrayList centers = new ArrayList(fgCount);
      short[] centerXs = new short[16];
      short[] centerYs = new short[16];
      short[] lefts = new short[16];
      short[] tops = new short[16];
      short[] rights = new short[16];
      short[] bottoms = new short[16];
      clip.get_fg_bbox(frame, lefts, tops, rights, bottoms, centerXs, centerYs, this.mThreadIndex);
      for (int n = 0; n < fgCount; n++)
      {
        rects.add(new Rect(lefts[n], tops[n], rights[n], bottoms[n]));
        centers.add(new Point(centerXs[n], centerYs[n]));
      }
      // put replaces any earlier list stored for this index.
      this.arrayRect.put(outputIndex, rects);
      this.arrayCenterPoint.put(outputIndex, centers);
    }
    // keep only the largest foreground box (and its center) of each frame
    for (int frame = result.f_start; frame <= result.f_end; frame++)
    {
      int outputIndex = (frame - 1) * threadTotalNum + (this.mThreadIndex + 1);
      ArrayList rects = (ArrayList)this.arrayRect.get(outputIndex);
      if (rects != null && rects.size() > 0)
      {
        // On a tie the first box is kept; if every area is zero, maxIndex stays 0.
        int maxIndex = 0;
        int maxArea = 0;
        for (int n = 0; n < rects.size(); n++)
        {
          Rect candidate = (Rect)rects.get(n);
          int area = candidate.width() * candidate.height();
          if (area > maxArea)
          {
            maxIndex = n;
            maxArea = area;
          }
        }
        Rect largest = (Rect)rects.get(maxIndex);
        rects.clear();
        rects.add(largest);
        // The center list is reduced to the entry at maxIndex, so it stays aligned with the single
        // remaining box.
        if (this.arrayCenterPoint.get(outputIndex) != null && this.arrayCenterPoint.size() > 0)
        {
          Point center = (Point)((ArrayList)this.arrayCenterPoint.get(outputIndex)).get(maxIndex);
          ((ArrayList)this.arrayCenterPoint.get(outputIndex)).clear();
          ((ArrayList)this.arrayCenterPoint.get(outputIndex)).add(center);
        }
      }
    }
    // In memory mode each thread writes its stitched background into its own buffer; in file mode
    // only thread 0 saves sclip.output.bg.
    if (this.hasCacheOnMemory)
      clip.get_stitched_bg(this.mAnalyzeBuffer, this.mThreadIndex);
    else if (this.mThreadIndex == 0)
      clip.save_stitched_bg(bgPath, this.mThreadIndex);
    if (this.isCancelRequested)
    {
      clip.release(this.mThreadIndex);
      return;
    }
    for (int frame = result.f_start; frame <= result.f_end; frame++)
    {
      int outputIndex = (frame - 1) * threadTotalNum + (this.mThreadIndex + 1);
      ArrayList rects = (ArrayList)this.arrayRect.get(outputIndex);
      // Frames with no box get a zero rect and a center of (0,0).
      Rect rect = new Rect(0, 0, 0, 0);
      Point center = new Point(0, 0);
      if (rects != null && rects.size() > 0)
      {
        rect = (Rect)((ArrayList)this.arrayRect.get(outputIndex)).get(0);
        center = (Point)((ArrayList)this.arrayCenterPoint.get(outputIndex)).get(0);
      }
      SClip.OEL_VECTOR vector = clip.get_fg_mvector(frame, this.mThreadIndex);
      // Both the foreground output path and the input path are stored in every mode, together with
      // the motion vector's u, v and r.
      SClipFrame clipFrame = new SClipFrame(this.mParams.cacheDir.getAbsolutePath() + "/sclip.output.fg." + outputIndex, vector.u, vector.v, vector.r, rect, center.x, center.y, this.mParams.cacheDir.getAbsolutePath() + "/sclip.input.file." + outputIndex);
      if (this.fgBitmap != null && this.fgBitmap[outputIndex] != null)
      {
        clipFrame.setBitmap(this.fgBitmap[outputIndex]);
        // The bitmap is handed to the SClipFrame, and its array slot is cleared.
        this.fgBitmap[outputIndex] = null;
      }
      this.fgSparseFrames.append(outputIndex, clipFrame);
    }
    clip.release(this.mThreadIndex);
    // Set only after the full pass finishes without a cancel.
    this.mIsSucceeded = true;
  }

  public void setMemoryCached(boolean hasCacheOnMemory)
  {
    this.hasCacheOnMemory = hasCacheOnMemory;
  }

  /**
   * Stores caller-owned containers that run writes into; this must be called before run.
   */
  public void setResultObjectRef(Bitmap[] fgBitmap, Bitmap bgBitmap, SparseArray arrayRect, SparseArray arrayCenterPoint)
  {
    this.fgBitmap = fgBitmap;
    this.bgBitmap = bgBitmap;
    this.arrayRect = arrayRect;
    this.arrayCenterPoint = arrayCenterPoint;
  }
}
