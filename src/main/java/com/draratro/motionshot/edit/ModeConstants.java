/*
 * Holds two integer mode constants, 1 and 2, for other code.
 */
package com.draratro.motionshot.edit;

/**
 * モードを示す定数です。
 */
public final class ModeConstants {

    protected ModeConstants() {
    }

    public static final int firstMode = 1;
    public static final int secondMode = 2;
}
