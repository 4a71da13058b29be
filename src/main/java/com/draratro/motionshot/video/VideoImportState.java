package com.draratro.motionshot.video;

public enum VideoImportState {
    /**
     * Ready is never kept: setState turns it into Preview.
     */
    Unknown, Preview, Pause, Recording, Analyzing, Ready, Analyzed;

    /**
     * Cloned array of the values of {@link VideoImportState}.
     * 
     * @see Enum#values()
     */
    public static VideoImportState[] copyValues() {
        return values().clone();

    }
}
