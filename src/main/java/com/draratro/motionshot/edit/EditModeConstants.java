package com.draratro.motionshot.edit;

/**
 * Int constants used by the edit screen
 *
 */
public final class EditModeConstants {
    /**
     * FIRST is the position that PendingCheckRunnable resets the time range view to.
     */
    public static final int FIRST = 1;
    private static int SECOND = 2;
    public static final int THIRD = 3;

    protected EditModeConstants() {
    }
}
