/*
 * Runs a motion-clip analysis over the cached input frames and delivers the result through an
 * ImageAnalyzerListener. analyze builds one AnalyzeThreadTask per worker and sends a preview of
 * the base frame to onStart. It then tries to allocate one ARGB bitmap per frame plus a background
 * bitmap, and falls back to file output when memory runs short. The workers share that bitmap
 * array and the rect and centre SparseArrays, and all run in parallel until joined. Their
 * per-frame results are merged, gaps in centres are filled, and the SClipResult is published
 * through ClipResultHolder before onEnd or onCancel is called.
 */
package com.draratro.motionshot.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.Util.SystemInfo;
import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.video.PixelFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageAnalyzer
{
    /**
     * Index of the cached input file that is decoded for the onStart preview.
     */
    private final static int BASE_FRAME = 1;
    public final static int TRIMMED_FRAME_COUNT = 4;

    AnalyzeParams params;
    /**
     * Copy-on-write, so cancelAnalyze on another thread can iterate the tasks while the analysis
     * thread adds to or clears the list.
     */
    private CopyOnWriteArrayList<AnalyzeThreadTask> arrayAnalyzeTask;
    /**
     * Written by cancelAnalyze's caller and read on the analysis thread, hence volatile.
     */
    private volatile boolean isCancelRequest = false;
    private ImageAnalyzerListener listener;
    /**
     * True keeps frames and background in Bitmaps; false sends the background through a file under
     * cacheDir. Once an allocation fails it stays false for later analyses.
     */
    private boolean hasCacheOnMemory = false;
    int analyzeThreadCount = 1;
    /**
     * Bytes in one YUV_422 frame (2 per pixel), used as the buffer size for the 420-to-422
     * conversion.
     */
    private int frameSize = 0;
    /**
     * Never reset, so an error from any task in any run makes every later onEnd receive null.
     */
    private boolean hasError;

    public ImageAnalyzer(Context context, final AnalyzeParams params, final ImageAnalyzerListener listener) {
        this.params = params;
        this.listener = listener;
        frameSize = params.width * params.height * 2;

        // A nonzero debug_use_neon setting forces the plain native library even on NEON-capable
        // devices.
        int debug_use_neon = AppUtils.getSettingsPrefs(context).getInt("debug_use_neon", 0);
        if (SystemInfo.isNeonSupported() && debug_use_neon == 0) {
            System.loadLibrary("sClip_NEON");
        } else {
            System.loadLibrary("sClip");
        }
        // In-memory caching is enabled only when the VM heap limit exceeds 200 MiB.
        if (200 * 1024 * 1024 < Runtime.getRuntime().maxMemory()) {
            hasCacheOnMemory = true;
        }
        // YUV_420 input runs two worker tasks; every other format runs three.
        if (params.colorType == PixelFormat.YUV_420) {
            analyzeThreadCount = 2;
        } else {
            analyzeThreadCount = 3;
        }

        arrayAnalyzeTask = new CopyOnWriteArrayList<AnalyzeThreadTask>();
    }

    /**
     * Runs synchronously on the caller's thread (startAnalyze supplies one) and returns only after
     * every worker has finished and a listener callback has fired.
     */
    final void analyze(int frameCount, boolean exposureLocked) {
        arrayAnalyzeTask.clear();

        for (int i = 0; i < analyzeThreadCount; i++) {
            AnalyzeThreadTask analyzeTask = null;
            // Only the first task receives the listener, so only it can report to the caller while
            // the workers run.
            if (i == 0) {
                analyzeTask = new AnalyzeThreadTask(frameCount, params, i, analyzeThreadCount, listener);
            } else {
                analyzeTask = new AnalyzeThreadTask(frameCount, params, i, analyzeThreadCount, null);
            }
            arrayAnalyzeTask.add(analyzeTask);
            // Tasks are initialized here, before any result references are attached or threads
            // started.
            analyzeTask.initialize();
        }

        if (frameCount > 0) {
            try {
                if (isCancelRequest) {
                    releaseBitmaps(frameCount, null, null);
                    listener.onCancel();
                    return;
                }

                // Reads the base frame's raw bytes, sized by getRequiredSize, and converts them to
                // packed ints for the preview.
                File file = new File(params.cacheDir, "sclip.input.file." + BASE_FRAME);
                byte[] bytesarray = Helpers.readFile(file.getPath(), getRequiredSize(params));
                int[] pixelbuf = new int[params.width * params.height];
                if (params.colorType == PixelFormat.YUV_420) {
                    byte[] bytesarray422 = new byte[frameSize];
                    // YUV_420 has no direct ABGR conversion here, so it is widened to a YUV_422
                    // buffer first.
                    ImageConverter.convertYUV420to422(bytesarray, params.width, params.height, bytesarray422, 0);
                    ImageConverter.convertYUV422toABGR8888(pixelbuf, params.width, params.height, bytesarray422, 0);
                } else if (params.colorType == PixelFormat.YUV_422) {
                    ImageConverter.convertYUV422toABGR8888(pixelbuf, params.width, params.height, bytesarray, 0);
                } else if (params.colorType == PixelFormat.ABGR_8888) {
                    // ABGR_8888 bytes are read as little-endian ints, four bytes per pixel.
                    ByteBuffer.wrap(bytesarray).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixelbuf);
                }
                listener.onStart(pixelbuf, params.width, params.height);
            } catch (Exception e) {
            }
        }

        Bitmap[] bitmapSClipBits = null;
        Bitmap bgBitmap = null;
        // All frame bitmaps and the background are allocated up front, so a shortfall is found
        // before any worker starts.
        if (hasCacheOnMemory) {
            bitmapSClipBits = new Bitmap[frameCount];
            try {
                for (int i = 0; i < frameCount; i++) {
                    bitmapSClipBits[i] = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                    if (bitmapSClipBits[i] == null) {
                        throw new OutOfMemoryError();
                    }
                }
                bgBitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
                if (bgBitmap == null) {
                    throw new OutOfMemoryError();
                }
            } catch (OutOfMemoryError e) {
                // Slots after the failed allocation are still null, hence the null check before
                // recycling.
                for (int i = 0; i < frameCount; i++) {
                    if (bitmapSClipBits[i] != null && bitmapSClipBits[i].isRecycled() == false) {
                        bitmapSClipBits[i].recycle();
                    }
                    bitmapSClipBits[i] = null;
                }
                System.gc();
                bitmapSClipBits = null;
                bgBitmap = null;
                hasCacheOnMemory = false;
            }
        }

        ArrayList<SClipFrame> analysisResult = new ArrayList<SClipFrame>(frameCount);
        SparseArray<ArrayList<Rect>> frameRects = new SparseArray<ArrayList<Rect>>(frameCount);
        SparseArray<ArrayList<android.graphics.Point>> frameCenters = new SparseArray<ArrayList<android.graphics.Point>>(frameCount);
        // The tasks share these two; with every index present first, their puts only set values.
        for (int i = 0; i < frameCount; i++) { frameRects.append(i, null); frameCenters.append(i, null); }


        for (AnalyzeThreadTask analyzeThreadTask : arrayAnalyzeTask) {
            analyzeThreadTask.setMemoryCached(hasCacheOnMemory);
            analyzeThreadTask.setResultObjectRef(bitmapSClipBits, bgBitmap, frameRects, frameCenters);
        }

        // All threads are started before any is joined, so the tasks run concurrently.
        ArrayList<Thread> threadList = new ArrayList<Thread>(arrayAnalyzeTask.size());
        for (int i = 0; i < arrayAnalyzeTask.size(); i++) {
            Thread thread = new Thread(arrayAnalyzeTask.get(i));
            threadList.add(thread);
        }
        for (Thread thread : threadList) {
            thread.start();
        }
        try {
            for (Thread thread : threadList) {
                thread.join();
            }
        } catch (InterruptedException e) {
        }

        // Errors from all tasks are OR-ed into hasError.
        for (AnalyzeThreadTask analyzeThreadTask : arrayAnalyzeTask) {
            analyzeThreadTask.isAnalysisSucceeded();
            hasError = analyzeThreadTask.hasError() || hasError;
        }

        // Task 0's array collects the merged results. A non-null entry from a later task
        // overwrites task 0's entry for that frame, and the later task's array is then cleared.
        SparseArray<SClipFrame> resultFrames = arrayAnalyzeTask.get(0).getResultSparseArray();
        for (int i = 1; i < arrayAnalyzeTask.size(); i++) {
            SparseArray<SClipFrame> array = arrayAnalyzeTask.get(i).getResultSparseArray();
            for (int j = 0; j < frameCount; j++) {
                if (array.get(j) != null) {
                    resultFrames.put(j, array.get(j));
                }
            }
            array.clear();
        }
        SClipResult result = null;
        // Starts at frame 1, so list position p holds frame p+1 and frame 0 is left out. A frame
        // no task produced gets a placeholder with zero fields and the path of its cached input
        // file.
        for (int f = 1; f < frameCount; ++f) {
            if (resultFrames.get(f, null) == null) {
                analysisResult.add(new SClipFrame(null, 0, 0, 0, null, 0, 0, params.cacheDir.getAbsolutePath() + "/sclip.input.file." + f));
            } else {
                analysisResult.add(resultFrames.get(f));
            }
        }

        // Frames without a centre borrow position and rect from nearby frames
        for (int f = 0; f < analysisResult.size(); ++f) {
            SClipFrame frame = analysisResult.get(f);
            int k = f;
            // A centre of (0,0) counts as missing. The search walks down through earlier indices
            // from f-1 to 0, then upward from f+1. It stops at the first nonzero centre or once k
            // reaches size-1.
            while (frame.cx == 0 && frame.cy == 0 && k < analysisResult.size() - 1) {
                // With five entries and f = 2, k visits 1, then 0, then jumps to 3 and 4. Each
                // visited centre is copied in, so the loop ends at the first nonzero one. For the
                // last entry the body never runs, so a zero centre there stays zero.
                if (k > 0 && k <= f) {
                    --k;
                } else if (k <= 0) {
                    k = f + 1;
                } else {
                    ++k;
                }
                // The rect is copied only when the neighbour has one, and as a new Rect so frames
                // never share an instance.
                if (analysisResult.get(k).fgRect != null) {
                    frame.fgRect = new Rect(analysisResult.get(k).fgRect);
                }
                frame.cx = analysisResult.get(k).cx;
                frame.cy = analysisResult.get(k).cy;
            }
        }


        // The result is stored in the holder first; the background is then attached to the stored
        // instance.
        result = new SClipResult(null, analysisResult, params.width, params.height, hasCacheOnMemory);
        ClipResultHolder.getInstance().setClipResult(result);
        if (arrayAnalyzeTask.get(0).getStitchedBg() != null) {
            // With two or three tasks this is always 1, so the background pixels come from the
            // second task although only the first task's background is tested for null.
            int threadnumber = 1 % analyzeThreadCount;
            if (hasCacheOnMemory) {
                if (bgBitmap != null && bgBitmap.isRecycled() == false) {
                    bgBitmap.setPixels(arrayAnalyzeTask.get(threadnumber).getStitchedBg(), 0, params.width, 0, 0, params.width, params.height);

                    if (ClipResultHolder.getInstance().getClipResult() != null) {
                        ClipResultHolder.getInstance().getClipResult().setBgBitmap(bgBitmap);
                    }
                }
            } else {
                // Without cached bitmaps the result only records the background file path.
                final String output_bg_file = params.cacheDir.getAbsolutePath() + "/sclip.output.bg";
                if (ClipResultHolder.getInstance().getClipResult() != null) {
                    ClipResultHolder.getInstance().getClipResult().bg_path = output_bg_file;
                }
            }
        }
        // A cancel that arrives during the run is honoured here: bitmaps are recycled and onCancel
        // replaces onEnd.
        if (isCancelRequest == false) {
            if (hasError) {
                listener.onEnd(null);
            } else {
                listener.onEnd(ClipResultHolder.getInstance().getClipResult());
            }
        } else {
            releaseBitmaps(frameCount, bitmapSClipBits, bgBitmap);
            listener.onCancel();
        }
        // Clearing the list means a later cancelAnalyze finds no tasks to cancel.
        arrayAnalyzeTask.clear();
    }

    /**
     * Bytes per frame: 1.5 per pixel for YUV_420, 2 for YUV_422, otherwise 4. 640x480 YUV_420 gives
     * 460800.
     */
    private int getRequiredSize(AnalyzeParams params) {
        double coef = 0;
        switch (params.colorType) {
            case YUV_420:
                coef = 1.5;
                break;
            case YUV_422:
                coef = 2.0;
                break;
            case ARGB_8888:
            default:
                coef = 4.0;
                break;
        }

        // 640x480 YUV_422 gives 2.0 * 307200 = 614400.
        return (int) (coef * (params.width * params.height));
    }

    private void releaseBitmaps(int frameCount, Bitmap[] bitmapSClipBits, Bitmap bgBitmap) {
        // The background is recycled only when a frame array is passed, so the early-cancel call
        // with two nulls releases nothing.
        if(bitmapSClipBits != null){
            for (int i = 0; i < frameCount; i++) {
                if (bitmapSClipBits[i] != null && bitmapSClipBits[i].isRecycled() == false) {
                    bitmapSClipBits[i].recycle();
                }
                bitmapSClipBits[i] = null;
            }
            if(bgBitmap !=null && bgBitmap.isRecycled() == false){
                bgBitmap.recycle();
            }
        }
    }


    // Fills frames whose fgRect is empty from neighbouring frames.
    private void reviseFramesInfo(ArrayList<SClipFrame> frames) {
        if (frames != null) {
            SClipFrame refFrame = frames.get(0);
            if (refFrame.fgRect.width() <= 1 || refFrame.fgRect.height() <= 1) {
                for (int f = 0; f < frames.size(); ++f) {
                    SClipFrame frame = frames.get(f);
                    if (frame.fgRect.width() >1  && frame.fgRect.height() >1) {
                        for (int i = 0; i < f; ++i) {
                            frames.get(i).fgRect = new Rect(frame.fgRect);
                            frames.get(i).cx = frame.cx;
                            frames.get(i).cy = frame.cy;
                        }
                        break;
                    }
                }
            }

            refFrame = frames.get(frames.size() - 1);
            if (refFrame.fgRect.width() <= 1 || refFrame.fgRect.height() <= 1) {
                for (int f = frames.size() - 1; f > 0; --f) {
                    SClipFrame frame = frames.get(f);
                    if (frame.fgRect.width()>1  && frame.fgRect.height() > 1) {
                        for (int i = frames.size() - 1; i > f; --i) {
                            frames.get(i).fgRect = new Rect(frame.fgRect);
                            frames.get(i).cx = frame.cx;
                            frames.get(i).cy = frame.cy;
                        }
                        break;
                    }
                }
            }

            {
                for (int f = 1; f < frames.size() - 1; ++f) {
                    SClipFrame frame = frames.get(f);
                    if (frame.fgRect.width() <= 1 || frame.fgRect.height() <= 1) {
                        int pref = f - 1;
                        SClipFrame pframe = frame;
                        while (pref >= 0) {
                            pframe = frames.get(pref);
                            if (pframe.fgRect.width() > 1 && pframe.fgRect.height() > 1) {
                                break;
                            } else {
                                --pref;
                            }
                        }
                        if (pref < 0) {
                            pref = f - 1;
                        }

                        int nref = f + 1;
                        SClipFrame nframe = frame;
                        while (nref < frames.size()) {
                            nframe = frames.get(nref);
                            if (nframe.fgRect.width()>1  && nframe.fgRect.height()>1 ) {
                                break;
                            } else
                                ++nref;
                        }
                        if (nref >= frames.size()) {
                            nref = f + 1;
                        }
                        frame.cx = (nframe.cx * (f - pref) + pframe.cx * (nref - f)) / (nref - pref);
                        frame.cy = (nframe.cy * (f - pref) + pframe.cy * (nref - f)) / (nref - pref);
                    }
                }
            }
            for(SClipFrame frame  : frames){
                Rect rect = frame.fgRect;
                rect.toString();
            }

        }
    }

    /**
     * Only tasks that already exist are cancelled; the task list may change on the analysis thread
     * meanwhile. The flag is checked before reading input and again after the threads finish.
     */
    public void cancelAnalyze() {
        for (AnalyzeThreadTask analyzeThreadTask : arrayAnalyzeTask) {
            analyzeThreadTask.cancel();
        }
        // The flag is set after the current tasks are cancelled and is read by analyze at both
        // check points.
        isCancelRequest = true;
    }

    public void startAnalyze() {
        // analyze runs on this new thread, so every listener callback arrives off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                analyze(params.frameCount, params.isExposureLocked);
            }
        }).start();
    }


}
