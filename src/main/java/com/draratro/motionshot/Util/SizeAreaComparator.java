/*
 * Sorts camera preview or picture sizes by pixel area, largest first.
 */
package com.draratro.motionshot.Util;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator {

    @Override
    public final int compare(Object aLeft, Object aRight) {
        Camera.Size left = (Camera.Size) aLeft;
        Camera.Size right = (Camera.Size) aRight;
        // Right area minus left area: with 1920x1080 (2073600) on the left and 1280x720 (921600)
        // on the right, the result is negative, so the larger size sorts first.
        return right.width * right.height - left.width * left.height;
    }

}
