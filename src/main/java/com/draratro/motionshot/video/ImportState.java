package com.draratro.motionshot.video;

/**
 * Phases of a sports import. SportsFrameCallback saves frames only in Recording.
 */
public enum ImportState {
    Unknown,
    Recording,
    Analyzing,
    Ready,
    Analyzed;
}
