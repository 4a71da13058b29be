package com.draratro.motionshot.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.StorageDirs;
import com.draratro.motionshot.engine.AnalyzeParams;
import com.draratro.motionshot.engine.ImageAnalyzer;
import com.draratro.motionshot.engine.ImageAnalyzerListener;
import com.draratro.motionshot.engine.SClipResult;
import com.draratro.motionshot.video.PixelFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A clip made as the record screen makes it: NV21 preview frames of a bright square moving over a
 * still background, written where the camera frames go and analysed by the app's ImageAnalyzer.
 * The result lands in ClipResultHolder, and {@link #editIntent} is the intent the record screen
 * sends to the editor.
 */
final class EditTestClip {
    static final int FRAMES = 20, SIDE = 16;

    /** Square's left edge in input frame f (the analysis drops frame 0). */
    static int squareX(int f) {
        return 4 + f * 7;
    }

    static SClipResult make(Context context) throws Exception {
        return make(context, 160, 120, false, PixelFormat.YUV_420);
    }

    /**
     * Camera frames are NV21 (YUV_420); imported video frames are R,G,B,A bytes (ABGR_8888). A noisy
     * background makes frames that compress badly.
     */
    static SClipResult make(Context context, int W, int H, boolean noisy, PixelFormat format) throws Exception {
        File dir = StorageDirs.getCurrentDir(context);
        dir.mkdirs();
        java.util.Random random = new java.util.Random(1);
        byte[] background = new byte[W * H];
        for (int i = 0; i < background.length; i++) {
            background[i] = (byte) (noisy ? 40 + random.nextInt(160) : 40 + (i % W + i / W) / 4);
        }
        boolean yuv = format == PixelFormat.YUV_420;
        for (int f = 0; f < FRAMES; f++) {
            byte[] frame = new byte[yuv ? W * H * 3 / 2 : W * H * 4];
            java.util.Arrays.fill(frame, (byte) (yuv ? 128 : 255));
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    boolean square = x >= squareX(f) && x < squareX(f) + SIDE && y >= 50 && y < 50 + SIDE;
                    byte v = square ? (byte) 235 : background[y * W + x];
                    if (yuv) {
                        frame[y * W + x] = v;
                    } else {
                        frame[(y * W + x) * 4] = frame[(y * W + x) * 4 + 1] = frame[(y * W + x) * 4 + 2] = v;
                    }
                }
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, "sclip.input.file." + f))) {
                out.write(frame);
            }
        }
        AnalyzeParams params = new AnalyzeParams();
        params.cacheDir = dir;
        params.colorType = format;
        params.frameCount = FRAMES;
        params.width = W;
        params.height = H;
        final CountDownLatch done = new CountDownLatch(1);
        final SClipResult[] result = new SClipResult[1];
        new ImageAnalyzer(context, params, new ImageAnalyzerListener() {
            public void onStart(int[] pixelbuf, int width, int height) {
            }

            public void onProgress(String path, int progress, boolean isKeyFrame) {
            }

            public void onProgressBitmap(Bitmap bmp, int progress, boolean isKeyFrame) {
            }

            public void onEnd(SClipResult r) {
                result[0] = r;
                done.countDown();
            }

            public void onCancel() {
                done.countDown();
            }
        }).startAnalyze();
        if (!done.await(60, TimeUnit.SECONDS) || result[0] == null) {
            throw new AssertionError("analysis failed");
        }
        result[0].removeFailedFrames();
        ClipResultHolder.getInstance().setClipResult(result[0]);
        return result[0];
    }

    /** The record screen's intent to the editor (RecordActivity.startEditActivity). */
    static Intent editIntent(Context context, long durationMs) {
        return new Intent(context, EditActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("duration", durationMs)
                .putExtra("imageFormat", PixelFormat.toCode(PixelFormat.YUV_420));
    }
}
