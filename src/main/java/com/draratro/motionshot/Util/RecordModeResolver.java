package com.draratro.motionshot.Util;

/**
 * Storage status codes returned by AppUtils.getStorageStatus.
 */
public enum RecordModeResolver {
    first, second, third;

    public static final int STATUS_OK = 0;
    public static final int STATUS_UNAVAILABLE = 1;
    public static final int STATUS_LOW_SPACE = 2;
}
