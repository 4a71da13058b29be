/*
 * Composites foreground clip frames over a background into preview bitmaps and keeps all of its
 * state in static fields shared by every caller. The constructor reads the current clip result,
 * sizes the byte and pixel buffers and creates the two output bitmaps. resetBitmaps then seeds
 * them with the background, renderBitmap handles still effects and getFrameBitmap handles animated
 * ones, and release frees everything. Each render has two paths. When the clip result holds frame
 * bitmaps in memory, they are drawn on a Canvas. Otherwise frame files of blue, green, red and
 * alpha bytes are read, blended via ImageConverter, converted to ARGB pixels and cached as scaled
 * bitmaps keyed by target frame.
 */
package com.draratro.motionshot.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.Helpers;
import com.draratro.motionshot.engine.ImageConverter;
import com.draratro.motionshot.engine.SClipFrame;
import com.draratro.motionshot.engine.SClipResult;

/**
 * フレーム画像の合成を行います。
 */
public final class FrameCompositor {
    /**
     * キャッシュ用に縮小するときの最大幅
     */
    private static final int MAX_DIMENSION = 640;


    /**
     * クリップ取得の結果
     */
    private static SClipResult clipResult;
    /**
     * 変換後の ARGB ピクセル配列。プレビューの大きさになる。
     */
    private volatile static int[] pixels;
    /**
     * 一時用ピクセルリスト
     */
    private volatile static byte[] frameBytes;
    /**
     * 合成用ピクセルリスト
     */
    private volatile static byte[] blendBytes;
    /**
     * 最終的にレンダリングするビットマップ
     */
    private volatile static Bitmap frameBitmap = null;
    /**
     * 最終的にレンダリングするビットマップ(アニメーション用)
     */
    private volatile static Bitmap compositeBitmap = null;
    /**
     * 背景のピクセル配列
     */

    private volatile static byte[] backgroundBytes = null;

    /**
     * Scratch copy of blendBytes for in-between animation frames, so they are blended without
     * changing the accumulated buffer. It is allocated lazily by resetBitmaps and dropped by
     * release.
     */
    private volatile static byte[] tempBlendBytes = null;

    /**
     * Set from the clip result in the constructor. convertToArgb divides the buffer width by
     * previewWidth to get its sampling step.
     */
    private static int previewWidth, previewHeight;

    /**
     * Raw SparseArray that maps a target frame number to a scaled Bitmap for the file-based render
     * paths. It is created on first use and emptied, with its bitmaps recycled, by
     * clearFrameCache.
     */
    private static SparseArray frameCache;
    /**
     * The effect the cached frames were built for, compared with each new request to decide
     * whether the cache must be cleared. It is null before the first file-based animated render
     * and after release.
     */
    private static ClipEffect lastEffect;


    /**
     * コンストラクタ
     */
    public FrameCompositor() {
        // The clip result is read once here; every later static call uses it until release sets it
        // to null.
        clipResult = ClipResultHolder.getInstance().getClipResult();
        previewWidth = clipResult.width;
        previewHeight = clipResult.height;
        String msg = "[PreviewSize] SClip Result: w: " + previewWidth + " h: " + previewHeight;

        // One int per preview pixel. convertToArgb writes into this array and setPixels copies it
        // into a bitmap.
        pixels = new int[previewWidth * previewHeight];

        // プレビューサイズの ARGB バッファーを作成
        frameBytes = new byte[(previewWidth * previewHeight) << 2];
        // Accumulation buffer that the blends write into, with four bytes per pixel like
        // frameBytes; a 640 x 480 clip needs 1,228,800 bytes.
        blendBytes = new byte[(clipResult.width * clipResult.height) << 2];

        // 背景ビットマップが未生成なら bg_path から作成する
        if (clipResult.bgBmp == null) {
            // backgroundBytes is filled only on this branch, and the file-based render paths copy
            // it into blendBytes as their starting image. A failure while reading or converting is
            // swallowed, leaving bgBmp null.
            try {
                backgroundBytes = new byte[(clipResult.width * clipResult.height) << 2];
                Helpers.readFile(backgroundBytes, clipResult.bg_path, ((clipResult.width * clipResult.height) << 2));
                // convertToArgb returns the shared pixels array, so this keeps the same buffer,
                // now holding the background that is copied into bgBmp.
                pixels = convertToArgb(clipResult.width, clipResult.height, backgroundBytes);
                clipResult.bgBmp = Bitmap.createBitmap(clipResult.width, clipResult.height, Bitmap.Config.ARGB_8888);
                clipResult.bgBmp.setPixels(pixels, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
            } catch (Exception e) {
            }
        }

        // The bitmaps are static, so one left from an earlier construction is recycled before it
        // is replaced.
        if (frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        if (compositeBitmap != null) {
        	compositeBitmap.recycle();
        }
        compositeBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
    }

    /**
     * クリップを合成しビットマップを返します。
     *
     * @param effect フレームを決めるエフェクトです
     * @return フレーム合成後のビットマップ
     */
    public static synchronized Bitmap renderBitmap(
            final ClipEffect effect) {

        // CHECKSTYLE:OFF
        switch (effect.type) {
            // Still effects composite the whole frame range into frameBitmap in one pass. The fade
            // variants differ only in the alpha that getAlpha gives each frame.
            case NORMAL:
            case FADEIN:
            case FADEOUT:
                renderNormalEffect(effect);
                break;

            // STRIPE_V and GRID raise an exception. STRIPE_H and the animated types reach default
            // and return null, because animated frames are rendered through getFrameBitmap.
            case STRIPE_V:
            case GRID:
                throw new IllegalArgumentException();
            // DISAPPEAR shows the background alone.
            case DISAPPEAR:
                renderDisappear();
                break;

            default:
                return null;
        }
        // CHECKSTYLE:ON
        return frameBitmap;
    }


    

    /**
     * Entry point for animated effects. It mirrors targetFrame when speed is negative, then
     * dispatches by type, returning null for any type that is not animated.
     */
    public static synchronized Bitmap getFrameBitmap(
    		final ClipEffect effect,
    		int targetFrame
    		) {

    	// 逆再生時はフレーム番号を反転する
    	if(effect.speedFactor < 0) {
    		// Example: startFrame 0, endFrame 30 and targetFrame 5 give 30 - 5 + 0 - 1 = 24.
    		targetFrame = effect.endFrame - targetFrame + effect.startFrame - 1;
    		if(effect.type == EffectType.FADEANIM) {
    			// FADEANIM draws the five frames that end at targetFrame, so the mirrored target
    			// is pushed five steps ahead; with frameStep 3 the 24 above becomes 39.
    			targetFrame += effect.frameStep * 5;
    		}
    	}

        if (effect.type == EffectType.ANIMATION) {
            return renderAnimationFrame(effect, targetFrame);
        } else if (effect.type == EffectType.LOOPANIM) {
            return renderLoopFrame(effect, targetFrame);
        } else if (effect.type == EffectType.FADEANIM) {
            return renderFadeAnimFrame(effect, targetFrame);
        }
        return null;
    }

    /**
     * Maps the k-th displayed frame to a source frame number. Example with startFrame 0, frameStep
     * 3 and four display frames: forward, k = 1 gives 3; in reverse, k = 0 gives (4 - 1 - 0) * 3 +
     * 0 = 9, so the range is walked from its end.
     */
    private static int getFrameIndex(int displayFrameIndex, ClipEffect effect) {
        if (effect.forward) {
            return (displayFrameIndex * effect.frameStep) + effect.startFrame;
        }
        return (getDisplayFrameCount(effect) - 1 - displayFrameIndex) * effect.frameStep + effect.startFrame;
    }

    /**
     * 表示フレーム数を取得します。
     */
    private static int getDisplayFrameCount(ClipEffect effect) {
        // The inclusive range is divided by the step and rounded up: startFrame 0, endFrame 9 and
        // frameStep 3 give ceil(10 / 3) = 4, namely frames 0, 3, 6 and 9.
        return (int) Math.ceil((effect.endFrame - effect.startFrame + 1) / (double) effect.frameStep);
    }

    /**
     * 指定したフレームの画像ファイルパスを返します。
     *
     * @param index クリップのインデックス
     * @return 画像ファイルのフルパス
     */
    public static String getFramePath(final int index) {
        // getFrame returns null for an index at or past the frame count, so callers must pass an
        // index in range.
        return getFrame(index).path;
    }

    public static String getOriginPath(final int index) {
        return getFrame(index).originPath;
    }

    public static Bitmap getBackgroundBitmap() {
        return clipResult.bgBmp;
    }

    /**
     * Returns the shared array itself, which the next conversion overwrites.
     */
    public static int[] getPixels() {
        return pixels;
    }

    public static int getFrameNum() {
        return clipResult.frameNum;
    }

    public static int getWidth() {
        return clipResult.width;
    }

    public static int getHeight() {
        return clipResult.height;
    }

    /**
     * コンストラクタ内で使用しているリソースなどを解放します。
     */
    public static void release() {
        // Buffers and bitmaps are static, so clearing them here affects every user. clipResult
        // becomes null as well, so a new FrameCompositor must be constructed before anything is
        // rendered again.
        pixels = null;
        backgroundBytes = null;
        tempBlendBytes = null;
        frameBytes = null;
        blendBytes = null;

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
            compositeBitmap.recycle();
            compositeBitmap = null;
        }

        if (clipResult != null) {
            clipResult.release();
            clipResult = null;
        }

        // Frames cached for this clip are recycled, so the next clip builds its own.
        clearFrameCache();
        // Without lastEffect, the next file-based animated render treats its effect as new and
        // rebuilds the cache.
        lastEffect = null;
    }

    /**
     * 通常効果をレンダリングする。
     */
    protected static Bitmap renderNormalEffect(ClipEffect effect) {
        final int w = clipResult.width;
        final int h = clipResult.height;

        // With frame bitmaps in memory, each displayed frame is drawn over the background with its
        // alpha. Otherwise the frame files are blended byte by byte into blendBytes.
        if (clipResult.hasCacheMemory) {
            int displayFrameCount = getDisplayFrameCount(effect);
            final Canvas canvas = new Canvas(frameBitmap);
            canvas.drawColor(Color.BLACK);
            final Paint paint = new Paint();
            canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
            for (int k = 0; k < displayFrameCount; k++) {
                int i = getFrameIndex(k, effect);
                String msg = "frame displayFrameCount: " + displayFrameCount + " index: i: " + i + " k: " + k;
                // index is the frame's position in source order. In reverse, k = 0 draws the last
                // source frame and gets index displayFrameCount - 1, so the fade alpha stays tied
                // to the source frame whichever direction is drawn.
                int index = effect.forward ? k : displayFrameCount - k - 1;
                paint.setAlpha((int) (getAlpha(effect, index) * 255));
                Bitmap bmp = getFrame(i).bmp;
                canvas.drawBitmap(bmp, 0, 0, paint);
            }
        } else {
            // Starting from the background on every call keeps earlier renders from building up.
            System.arraycopy(backgroundBytes, 0, blendBytes, 0, backgroundBytes.length);
            // An exception while reading or blending ends the loop. The frames blended so far are
            // still converted and shown.
            try {
                int displayFrameCount = getDisplayFrameCount(effect);
                for (int k = 0; k < displayFrameCount; k++) {
                    int i = getFrameIndex(k, effect);
                    // Each frame file is read whole into frameBytes, four bytes per pixel.
                    Helpers.readFile(frameBytes, getFrame(i).path, (w * h) << 2);
                    int index = effect.forward ? k : displayFrameCount - k - 1;
                    ImageConverter.blend(blendBytes, frameBytes, backgroundBytes, w, h, getAlpha(effect, index));
                }
            } catch (Exception e) {
            }
            // convertToArgb fills the shared pixels array, which setPixels then copies into
            // frameBitmap.
            convertToArgb(w, h, blendBytes);
            frameBitmap.setPixels(pixels, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
        }

        return frameBitmap;
    }

    /**
     * Paints black and then the background, dropping every foreground frame. Exceptions are
     * swallowed, and the bitmap is returned as it stands.
     */
    private static Bitmap renderDisappear() {
    
    	try {
             final Canvas canvas = new Canvas(frameBitmap);

             canvas.drawColor(Color.BLACK);
             canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
    	} catch (Exception e) {
    	}
        return frameBitmap;
    }
    /**
     * アニメーションフレームを呼び出します。
     *
     * @param effect エフェクト
     * @param targetFrame 対象フレーム
     * @return 合成後のビットマップ
     */
    private static synchronized Bitmap renderAnimationFrame(ClipEffect effect, int targetFrame) {
        final int w = clipResult.width;
        final int h = clipResult.height;

        try {
            // In-memory path: frames on the step grid build up permanently in frameBitmap.
            // In-between frames are shown only in compositeBitmap, drawn over a copy of that
            // build-up.
            if (clipResult.hasCacheMemory) {
                // Example with startFrame 0 and frameStep 3: targets 3 and 6 lie on the grid,
                // while target 4 gives 4 % 3 = 1 and is an in-between frame.
                if ((((targetFrame-effect.startFrame) % effect.frameStep) != 0)) {
                    final Canvas canvas = new Canvas(compositeBitmap);
                    final Paint paint = new Paint();

                    paint.setAlpha(255);
                    canvas.drawBitmap(frameBitmap, 0, 0, paint);
                    Bitmap bmp = ((SClipFrame) clipResult.fgFrames.get(targetFrame)).bmp;
                    canvas.drawBitmap(bmp, 0, 0, paint);

                    // This branch returns compositeBitmap and the others return frameBitmap, so
                    // callers must use the returned bitmap rather than assume either field.
                    return compositeBitmap;
                }

                final Canvas canvas = new Canvas(frameBitmap);
                final Paint paint = new Paint();

                paint.setAlpha((int) (getAlpha(effect, targetFrame) * 255));
                Bitmap bmp = ((SClipFrame) clipResult.fgFrames.get(targetFrame)).bmp;
                canvas.drawBitmap(bmp, 0.0f, 0.0f, paint);

                // The grid frame is also drawn onto compositeBitmap, so that bitmap receives the
                // same frame.
                final Canvas canvas2 = new Canvas(compositeBitmap);
                paint.setAlpha((int) (getAlpha(effect, targetFrame) * 255));
                Bitmap bmp2 = ((SClipFrame) clipResult.fgFrames.get(targetFrame)).bmp;
                canvas2.drawBitmap(bmp2, 0.0f, 0.0f, paint);

            } else {
                // File path: a cache of scaled bitmaps keyed by target frame avoids reading and
                // blending frames that were already shown.
                if (frameCache == null) {
                    frameCache = new SparseArray();
                }

                // The cache is cleared when the frame selection changes or when speedFactor
                // differs in sign from the cached run; a zero product also clears it. With
                // lastEffect null, isSameAs returns false, so the second test is never reached.
                if (!effect.isSameAs(lastEffect) || !(effect.speedFactor * lastEffect.speedFactor > 0)) {
                    clearFrameCache();
                    lastEffect = effect;
                }

                Bitmap bmp = (Bitmap) frameCache.get(targetFrame);
                // A cached bitmap that has been recycled counts as missing and is rebuilt.
                if (bmp == null || bmp.isRecycled()) {
                    // キャッシュにない場合のみ生成する
                    Helpers.readFile(frameBytes, getFrame(targetFrame).path, (w * h) << 2);
                    // Grid frames are blended into blendBytes and stay for later frames.
                    // In-between frames are blended into tempBlendBytes, a fresh copy, so they are
                    // shown once without joining the build-up. tempBlendBytes is allocated by
                    // resetBitmaps, which must run first.
                    if ((((targetFrame - effect.startFrame) % effect.frameStep) == 0)) {
                        ImageConverter.blend(blendBytes, frameBytes, backgroundBytes, w, h, getAlpha(effect, targetFrame));
                        convertToArgb(w, h, blendBytes);
                    } else {
                        System.arraycopy(blendBytes, 0, tempBlendBytes, 0, blendBytes.length);
                        ImageConverter.blend(tempBlendBytes, frameBytes, backgroundBytes, w, h, getAlpha(effect, targetFrame));
                        convertToArgb(w, h, tempBlendBytes);
                    }

                    frameBitmap.setPixels(pixels, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                    // Cached copies are 640 wide, with the height kept in proportion: a 1280 x 720
                    // frame is stored as 640 x 360 and stretched back to full size when drawn.
                    bmp = Bitmap.createScaledBitmap(
                            frameBitmap,
                            MAX_DIMENSION,
                            clipResult.height * MAX_DIMENSION / clipResult.width,
                            false
                    );
                    frameCache.put(targetFrame, bmp);
                }

                // A cache hit and a fresh build both end here, stretching the cached bitmap over
                // the whole frameBitmap.
                Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(
                        bmp,
                        null,
                        new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()),
                        null
                );
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // Running out of memory recycles every cached bitmap, and later frames are rebuilt on
            // demand.
            clearFrameCache();
        }

        return frameBitmap;
    }

    /**
     * ループアニメーションフレームを呼び出します。
     *
     * @param effect エフェクト
     * @param targetFrame 対象フレーム
     * @return 合成後のビットマップ
     */
    private static synchronized Bitmap renderLoopFrame(ClipEffect effect, int targetFrame) {
        final int w = clipResult.width;
        final int h = clipResult.height;

        try {
            // Every call redraws from the background, so nothing carries over between loop frames.
            if (clipResult.hasCacheMemory) {
                final Canvas canvas = new Canvas(frameBitmap);

                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
                // Frames spaced frameStep + 1 apart and in line with the target are stacked.
                // Example: startFrame 0, endFrame 12, frameStep 3 and targetFrame 10 give a
                // spacing of 4 and pick frames 2, 6 and 10. Frames after the target count too,
                // because a negative multiple of the spacing also leaves remainder 0, so
                // targetFrame 2 picks the same frames. The loop bound leaves out endFrame itself.
                int frameStep = effect.frameStep + 1;
                for (int i = effect.startFrame; i < effect.endFrame; i++) {
                    if (((targetFrame - i) % frameStep) == 0) {
                        Bitmap bmp = getFrame(i).bmp;
                        canvas.drawBitmap(bmp, 0, 0, null);
                    }
                }
            } else {
                if (frameCache == null) {
                    frameCache = new SparseArray();
                }

                // Here only the frame selection decides whether the cache is cleared; the sign of
                // speedFactor is not compared.
                if (!effect.isSameAs(lastEffect)) {
                    clearFrameCache();
                    lastEffect = effect;
                }

                Bitmap bmp = (Bitmap) frameCache.get(targetFrame);
                if (bmp == null) {
                    // キャッシュにない場合のみ生成する
                    System.arraycopy(backgroundBytes, 0, blendBytes, 0, backgroundBytes.length);
                    try {
                        int frameStep = effect.frameStep + 1;
                        for (int i = effect.startFrame; i < effect.endFrame; i++) {
                            if (((targetFrame - i) % frameStep) == 0) {
                                Helpers.readFile(frameBytes, getFrame(i).path, (w * h) << 2);
                                // Every selected frame is blended at full opacity.
                                ImageConverter.blend(blendBytes, frameBytes, backgroundBytes, w, h, 1.0);
                            }
                        }
                    } catch (Exception e) {
                    }



                    convertToArgb(w, h, blendBytes);
                    frameBitmap.setPixels(pixels, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                    bmp = Bitmap.createScaledBitmap(
                            frameBitmap,
                            MAX_DIMENSION,
                            clipResult.height * MAX_DIMENSION / clipResult.width,
                            false
                    );
                    frameCache.put(targetFrame, bmp);
                }

                Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(
                        bmp,
                        null,
                        new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()),
                        null
                );
            }
        } catch (Exception e) {
        }

        return frameBitmap;
    }


    /**
     * フェードアニメーションフレームを呼び出します。
     *
     * @param effect エフェクト
     * @param targetFrame 対象フレーム
     * @return 合成後のビットマップ
     */
    private static synchronized Bitmap renderFadeAnimFrame(
            ClipEffect effect,
            int targetFrame
            ) {
        // k counts positions in the five-frame window on the file path. It advances for positions
        // outside the range too, so each alpha stays tied to its window position.
        int k = 1;
        final int w = clipResult.width;
        final int h = clipResult.height;

        try {
            if (clipResult.hasCacheMemory) {
                final Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);

                String msg = "targetFrame: " + targetFrame;

                final Paint paint = new Paint();

                // 対象フレームまでの直近5フレームを重ねる
                int i = targetFrame - (effect.frameStep << 2);
                // level tracks the window position from 1 to 5 and advances even for frames
                // outside startFrame to endFrame. Example with frameStep 3 and targetFrame 12:
                // frames 0, 3, 6, 9 and 12 get alpha 51, 102, 153, 204 and 255, so the newest is
                // the most opaque. With negative speed the order flips, from 255 down to 51.
                int level = 1;
                for (; i <= targetFrame; i = effect.frameStep + i) {
                    if ((i >= effect.startFrame && i <= effect.endFrame)) {
                        // 逆再生の場合は透明度の順を反転する
                        paint.setAlpha((effect.speedFactor < 0 ? 5 - level + 1 : level) * 51);
                        canvas.drawBitmap(getFrame(i).bmp, 0.0f, 0.0f, paint);
                    }
                    level++;
                }
                return frameBitmap;
            }

            if (frameCache == null) {
                frameCache = new SparseArray();
            }

            // Uses the same clearing rule as the animation path: the cache is cleared on a new
            // frame selection or a change in the sign of speedFactor.
            if (!effect.isSameAs(lastEffect) || !(effect.speedFactor * lastEffect.speedFactor > 0)) {
                clearFrameCache();
                lastEffect = effect;
            }

            Bitmap bmp = (Bitmap) frameCache.get(targetFrame);
            if (bmp == null) {
                // キャッシュにない場合のみ生成する
                System.arraycopy(backgroundBytes, 0, blendBytes, 0, backgroundBytes.length);
                try {
                    // The same five-frame window as the in-memory path, with alpha level / 5: 0.2
                    // for the oldest frame up to 1.0 for the target, reversed when speedFactor is
                    // negative.
                    for (int i = targetFrame - (effect.frameStep << 2); i <= targetFrame; i = effect.frameStep + i) {
                        if ((i >= effect.startFrame && i <= effect.endFrame)) {
                            int level;
                            // 逆再生の場合は透明度の順を反転する
                            if (effect.speedFactor < 0) {
                                level = 5 - k + 1;
                            } else {
                                level = k;
                            }
                            double alpha = level / 5.0;
                            String msg = "alpha:" + alpha + " K: " + level + " index: " + k;
                            Helpers.readFile(frameBytes, getFrame(i).path, ((w * h) << 2));

                            ImageConverter.blend(blendBytes, frameBytes, backgroundBytes, w, h, alpha);
                        }
                        k++;
                    }
                } catch (Exception e) {
                }

                convertToArgb(w, h, blendBytes);
                frameBitmap.setPixels(pixels, 0, clipResult.width, 0, 0, clipResult.width, clipResult.height);
                int baseSize;
                // The cached width is capped at 640 but never enlarged: 1280 x 720 is stored as
                // 640 x 360, and 480 x 270 stays as it is.
                if (clipResult.width > MAX_DIMENSION) {
                    baseSize = MAX_DIMENSION;
                } else {
                    baseSize = clipResult.width;
                }
                bmp = Bitmap.createScaledBitmap(
                        frameBitmap,
                        baseSize,
                        clipResult.height * baseSize / clipResult.width,
                        false
                );
                frameCache.put(targetFrame, bmp);
            }

            Canvas canvas = new Canvas(frameBitmap);
            canvas.drawBitmap(
                    bmp,
                    null,
                    new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()),
                    null
            );
        } catch (Exception e) {
        }

        return frameBitmap;
    }

    /**
     * Fades are spread linearly across the display count. Example with four display frames: FADEIN
     * gives 0.25, 0.5, 0.75 and 1.0 for indexes 0 to 3, and FADEOUT gives 1.0, 0.75, 0.5 and 0.25.
     * Every other type is fully opaque.
     */
    private static double getAlpha(ClipEffect effect, int index) {
        int displayFrameCount = getDisplayFrameCount(effect);
        switch (effect.type) {
            case FADEIN:
                return (index + 1) / (double) displayFrameCount;

            case FADEOUT:
                return 1.0 - index / (double) displayFrameCount;
            default:
                break;
        }

        return 1.0;
    }

    public static boolean isCacheMemoryEnabled() {
        return clipResult.hasCacheMemory;
    }

    /**
     * Returns null when index is at or past the frame count, so callers that read path or bmp
     * depend on an index in range.
     */
    public static SClipFrame getFrame(final int index) {
        if (index >= clipResult.fgFrames.size()) {
            return null;
        } else {
            return (SClipFrame) clipResult.fgFrames.get(index);
        }
    }

    /**
     * エフェクト結果を取得します。
     *
     * @return エフェクトのビットマップ
     */
    public static Bitmap getPreviewBitmap() {
        return frameBitmap;
    }

    public static Bitmap getCompositeBitmap() {
    	return compositeBitmap;
    }

    /**
     * Bitmap をクリア
     */
    public static synchronized void resetBitmaps() {
        // Must run before rendering starts. On the in-memory path it draws the background into
        // both bitmaps. On the file path it seeds blendBytes with the background and allocates
        // tempBlendBytes once, at the same size. Exceptions are swallowed.
        try {
            if (clipResult.hasCacheMemory) {
                Canvas canvas = new Canvas(frameBitmap);
                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
                canvas = new Canvas(compositeBitmap);
                canvas.drawBitmap(clipResult.bgBmp, 0, 0, null);
            } else {
                // 背景の値を blendBytes にコピー
                System.arraycopy(backgroundBytes, 0, blendBytes, 0, backgroundBytes.length);
                if(tempBlendBytes == null)
                tempBlendBytes = new byte[blendBytes.length];
            }
        } catch (Exception e) {
        }
    }

    /**
     * フレームキャッシュを削除します。
     */
    public static void clearFrameCache() {
        // Recycles every cached bitmap before emptying the map, so a cached bitmap handed out
        // earlier can no longer be drawn.
        if (frameCache != null) {
            for (int i = 0; i < frameCache.size(); i++) {
                int key = frameCache.keyAt(i);

                Bitmap bmp = (Bitmap) frameCache.get(key);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            frameCache.clear();
        }
    }

    /**
     * ARGB バッファーを変換
     *
     * @param width_argb  参照するバイトバッファーの width
     * @param height_argb 参照するバイトバッファーの height
     * @param argb        変換に使用する ARGB バッファー
     * @return 変換された ARGB バッファーを格納した整数列
     */
    public synchronized static int[] convertToArgb(
            final int width_argb,
            final int height_argb,
            final byte[] argb
    ) {
        // scale is the sampling step from the buffer width to the preview width. With buffers
        // sized to the clip, as in every call here, it is 1 and every pixel is copied.
        final int scale = width_argb / previewWidth;
        
        rows:
        for (int y = 0; y < height_argb; y += scale) {
            for (int x = 0; x < width_argb; x += scale) {
                // Each pixel's bytes are read as blue, green, red and alpha: bytes 10, 20, 30, 255
                // give an opaque colour with red 30, green 20 and blue 10.
                int index = (y * width_argb + x) << 2;
                // An out-of-range index leaves the outer loop, so the remaining pixels keep their
                // earlier values.
                try {
                    int alpha = argb[index + 3] & 0xff;
                    int red = argb[index + 2] & 0xff;
                    int green = argb[index + 1] & 0xff;
                    int blue = argb[index] & 0xff;
                    pixels[((y / scale) * (width_argb / scale)) + (x / scale)] = Color.argb(alpha, red, green, blue);
                } catch (Exception e) {
                    // 範囲外などで失敗したら変換を終了する
                    break rows;
                }
            }
        }
        return pixels;
    }

    /**
     * Animated effects are saved as GIF and all others as JPEG.
     */
    public static String getMimeType(final ClipEffect effect) {
        if (ClipEffect.isAnimated(effect.type)) {
            return "image/gif";
        } else {
            return "image/jpeg";
        }
    }
}
