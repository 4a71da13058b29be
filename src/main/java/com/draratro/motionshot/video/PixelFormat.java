/*
 * Pixel layouts, each with a fixed integer code from 0 to 3 in declaration order.
 */
package com.draratro.motionshot.video;

public enum PixelFormat {
    YUV_420,
    YUV_422,
    ARGB_8888,
    ABGR_8888;
    
    /**
     * values() returns a new array copy on each call, so it is read once here.
     */
    private static final PixelFormat[] cachedValues = values();

    public static int toCode(PixelFormat p) {
        switch (p) {
            case YUV_420:
                return 0;
            case YUV_422:
                return 1;
            case ARGB_8888:
                return 2;
            case ABGR_8888:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * The inverse of toCode, done by indexing. For example, fromCode(2) gives ARGB_8888, and a
     * code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static PixelFormat fromCode(int code) {
        return cachedValues[code];
    }
}
