/*
 * Holds the mutable settings of one clip effect: frame range and step, effect type, playback
 * direction and speed, output size, frame rate, pixel format and grid preset. The copy constructor
 * duplicates these settings, isSameAs and equals compare the fields that choose which frames are
 * shown, and getEffectiveRate derives the playback rate from framerate and speed.
 */
package com.draratro.motionshot.edit;

import android.net.Uri;

import com.draratro.motionshot.edit.grid.GridPreset;
import com.draratro.motionshot.video.PixelFormat;

/**
 * エフェクトに関する数値をまとめています。
 */
public final class ClipEffect {

    public boolean enabled = true;

    /**
     * フレームの開始ポイント
     */
    public int startFrame = 0;

    /**
     * フレームの終了ポイント
     */
    public int endFrame = 0;

    /**
     * フレームの間隔
     */
    public int frameStep = 3;

    /**
     * default: 4
     */
    public int gridIndex = 4;


    public int stripeIndex = 1;

    /**
     * エフェクトの種類です。
     */
    public EffectType type = EffectType.NORMAL;

    /**
     * クリップの再生方向です。 true: 順再生 false: 逆再生
     */
    public boolean forward = true;

    /**
     * default: 8000
     */
    public long durationMs = 8000;

    /**
     * Initialised from endFrame while endFrame is still 0, so it starts at 0 and does not follow
     * later changes to endFrame.
     */
    public int inputFrameCount = endFrame;

    public boolean showFailedFrame = false;

    /**
     * 出力幅 default: 640
     */
    public int width = 640;

    public float framerate = 15f; // default

    public float speedFactor = 1.0f;

    /**
     * コンテントのURI
     */
    public Uri contentUri = null;

    public boolean isFaderDragging = false;

    /**
     * グリッドのプリセット情報を保持する
     */
    public GridPreset gridPreset;

    public PixelFormat imageFormat = PixelFormat.YUV_420;

    public ClipEffect() {

    }

    /**
     * Copies values from src.
     * @param src object to copy from
     */
    public ClipEffect(final ClipEffect src) {
        // Copies field by field. enabled keeps its default true, and contentUri is left null
        // rather than taken from src. gridPreset is rebuilt through GridPreset's copy constructor
        // when src has one, and stays null otherwise.
        startFrame = src.startFrame;
        endFrame = src.endFrame;
        frameStep = src.frameStep;
        type = src.type;
        forward = src.forward;
        durationMs = src.durationMs;
        inputFrameCount = src.inputFrameCount;
        showFailedFrame = src.showFailedFrame;
        contentUri = null;
        width = src.width;
        if(src.gridPreset != null) {
	        gridPreset = new GridPreset(src.gridPreset);
        }
        imageFormat = src.imageFormat;
        framerate = src.framerate;
        speedFactor = src.speedFactor;
        gridIndex = src.gridIndex;
        stripeIndex = src.stripeIndex;
        isFaderDragging = src.isFaderDragging;
    }

    /**
     * True only for the three animated types. These go through FrameCompositor.getFrameBitmap
     * frame by frame and are saved as GIF.
     */
    public static boolean isAnimated(EffectType type) {
        return (type == EffectType.ANIMATION || type == EffectType.LOOPANIM || type == EffectType.FADEANIM);
    }

    /**
     * The sign of speedFactor only gives the direction, so it is dropped here: 15 fps at speed -2
     * gives 30.
     */
    public final float getEffectiveRate() {
        return framerate * Math.abs(speedFactor);
    }

    /**
     * Compares only the fields that select frames and leaves out speedFactor, so FrameCompositor
     * checks the speed sign separately. A null other gives false.
     */
    public final boolean isSameAs(ClipEffect other) {
        if (other == null) {
            return false;
        }
        // Stripe and grid effects never report a match, whatever other holds.
        if (isStripeOrGrid()) {
            return false;
        }

        return startFrame == other.startFrame
                && endFrame == other.endFrame
                && frameStep == other.frameStep
                && type == other.type
                && forward == other.forward;
    }

    public final boolean isStripeOrGrid() {
        return type == EffectType.STRIPE_V || type == EffectType.STRIPE_H || type == EffectType.GRID;
    }

    @Override
    public final boolean equals(Object o) {
        boolean result = false;
        if (o instanceof ClipEffect) {
            ClipEffect rhs = (ClipEffect) o;
            if (type == EffectType.STRIPE_V
                    || type == EffectType.STRIPE_H
                    || type == EffectType.GRID) {
                result = false;
            } else {
                // Uses the same fields as isSameAs plus an exact float comparison of speedFactor.
                result = startFrame == rhs.startFrame
                        && endFrame == rhs.endFrame
                        && frameStep == rhs.frameStep
                        && type == rhs.type
                        && forward == rhs.forward
                        && speedFactor == rhs.speedFactor;
            }
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // hashCode always throws, so a ClipEffect cannot serve as a key in hash-based collections.
        throw new UnsupportedOperationException();
    }

}
