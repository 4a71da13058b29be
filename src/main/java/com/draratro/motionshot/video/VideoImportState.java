/*
 * Import phases; setState turns Ready into Preview at once.
 */
package com.draratro.motionshot.video;

public enum VideoImportState {
    Unknown, Preview, Pause, Recording, Analyzing, Ready, Analyzed;
}
