/*
 * Maps the ordinals of CaptureMode, RecordModeResolver and RecordState to fixed case numbers
 * starting at 1, so switch statements can branch on these enums through an array lookup. Entries
 * that are never set stay 0. Each assignment sits in its own try block that ignores
 * NoSuchFieldError, so a constant missing from an enum at run time leaves only its own entry at 0
 * and the others are still filled.
 */
package com.draratro.motionshot.record;

import com.draratro.motionshot.Util.RecordModeResolver;

final class RecordStateSwitchMap {

    /**
     * Each array is sized from values(), so every ordinal of its enum has a slot.
     */
    static final int[] captureModeMap = new int[CaptureMode.values().length];
    static final int[] storageStatusMap = new int[RecordModeResolver.values().length];
    static final int[] recordStateMap = new int[RecordState.values().length];

    static {
        try {
            // CaptureMode cases run TennisVideo, Video, Camera as 1 to 3.
            captureModeMap[CaptureMode.TennisVideo.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            captureModeMap[CaptureMode.Video.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            captureModeMap[CaptureMode.Camera.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // Storage status numbering follows second, third, first, not declaration order.
        try {
            storageStatusMap[RecordModeResolver.second.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            storageStatusMap[RecordModeResolver.third.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            storageStatusMap[RecordModeResolver.first.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // RecordState cases run Ready, ModeSelect, Recording, Analyzing, Analyzed, Unknown as 1 to
        // 6; for example, recordStateMap[RecordState.Analyzing.ordinal()] is 4.
        try {
            recordStateMap[RecordState.Ready.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            recordStateMap[RecordState.ModeSelect.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            recordStateMap[RecordState.Recording.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            recordStateMap[RecordState.Analyzing.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            recordStateMap[RecordState.Analyzed.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            recordStateMap[RecordState.Unknown.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
