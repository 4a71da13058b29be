/*
 * Callbacks from ImageAnalyzer: onStart receives the base frame as ABGR ints, then onEnd (null on
 * error) or onCancel.
 */
package com.draratro.motionshot.engine;

import android.graphics.Bitmap;

public interface ImageAnalyzerListener
{

    void onStart(int[] pixelbuf, int width, int height);

    void onProgress(String path, int progress,  boolean isKeyFrame);
    void onProgressBitmap(Bitmap bmp,int progress, boolean isKeyFrame );
    void onEnd(SClipResult result);
    void onCancel();
}
