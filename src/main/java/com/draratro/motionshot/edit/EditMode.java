package com.draratro.motionshot.edit;

/**
 * Screens enum for edit activity
 *
 */
public enum EditMode {
    PREVIEW,
    MAIN,
    TIME,
    OBJECT_COUNT,
    EFFECT;

    /**
     * Returns a copy of all screens.
     *
     * @return the screens
     */
    public static EditMode[] copyValues() {
        // Each call returns a new array, so callers may modify it freely.
        return values().clone();
    }
}
