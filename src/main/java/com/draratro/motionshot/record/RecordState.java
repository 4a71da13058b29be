package com.draratro.motionshot.record;

public enum RecordState {
    Unknown, Ready, Recording, Analyzing, Analyzed, ModeSelect;

    /**
     * Returns a copy of the constants, so changing it leaves the enum untouched.
     */
    public static RecordState[] copyValues() {
        return values().clone();
    }
}
