/*
 * Loads the native sClip library when the class is initialized and exposes native blend,
 * foreground-mask and motion-blur routines over width-by-height int pixel arrays.
 */
package com.draratro.motionshot.engine;

public class FShot
{
  static
  {
    System.loadLibrary("sClip");
  }

  public static native void blend(int width, int height, int[] source, int[] destination);

  public static native void createMaskedFg(int width, int height, int mode, int[] source, int[] destination);

  public static native void motionblur(int width, int height, int[] pixels, int offsetX, int offsetY);
}
