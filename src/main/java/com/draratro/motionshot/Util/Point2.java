/*
 * Serializable holder for an integer x and y position.
 */
package com.draratro.motionshot.Util;

import java.io.Serializable;

/**
 * 座標保持用クラス
 *
 */
public final class Point2 implements Serializable {
    /**
     * x座標値
     */
    public int x;

    /**
     * y座標値
     */
    public int y;

    // コンストラクタ
    public Point2(int h, int w) {
        // The first argument becomes y and the second x: Point2(480, 640) has x 640 and y 480.
        this.x = w;
        this.y = h;
    }
}
