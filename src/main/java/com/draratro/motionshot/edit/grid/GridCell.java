/*
 * Holds a grid cell's rectangle, index and point data. The copy constructor reuses the other
 * cell's rect and cellPoints objects and leaves clipRect null.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Rect;

public final class GridCell {
    public GridCellPoints cellPoints;
    public int index;
    public Rect rect;
    public Rect clipRect;

    public GridCell(Rect rect, int index, GridCellPoints points) {
        this.rect = rect;
        this.index = index;
        this.cellPoints = points;
    }

    public GridCell(GridCell other) {
        this(other.rect, other.index, null);
        this.cellPoints = other.cellPoints;
    }
}
