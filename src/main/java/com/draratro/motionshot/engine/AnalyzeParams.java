/*
 * Holder for the frame size, pixel format, frame count, cache directory and exposure-lock flag
 * used by analysis.
 */
package com.draratro.motionshot.engine;

import com.draratro.motionshot.video.PixelFormat;

import java.io.File;

public class AnalyzeParams
{
  public File cacheDir;
  public PixelFormat colorType;
  public int frameCount;
  public int height;
  public boolean isExposureLocked;
  public int width;
}
