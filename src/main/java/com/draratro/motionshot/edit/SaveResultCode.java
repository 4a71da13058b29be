package com.draratro.motionshot.edit;

/**
 * Result codes that an export reports through SaveResultListener.onResult.
 */
public final class SaveResultCode {
    public static final int ERROR = 1;
    public static final int CANCELLED = 2;

    private SaveResultCode() {
    }
}
