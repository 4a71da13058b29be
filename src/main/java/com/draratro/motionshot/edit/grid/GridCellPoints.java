/*
 * Per-cell point data: a SparseArray of bitmaps plus offset and anchor points, which start empty
 * and at (0, 0).
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Point;
import android.util.SparseArray;

public final class GridCellPoints {
    public SparseArray bitmaps;
    public Point offset;
    public Point anchor;

    public GridCellPoints() {
        this.bitmaps = new SparseArray();
        this.offset = new Point(0, 0);
        this.anchor = new Point(0, 0);
    }
}
