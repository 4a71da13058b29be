/*
 * Holds grid layout settings: column and row counts, spacing, the cell list and the selected cell.
 * The copy constructor builds a new list of per-cell copies and points selectedCell at the copy
 * whose index matches the source's selection. The source's cells list must be non-null.
 */
package com.draratro.motionshot.edit.grid;

import java.util.ArrayList;
import java.util.Iterator;

public final class GridPreset implements Cloneable {
    public int columns;
    public int rows;
    public float spacingX;
    public float spacingY;
    public ArrayList cells;
    public GridCell selectedCell;
    private double scale;

    public GridPreset() {
        this.scale = 1.0d;
    }

    public GridPreset(GridPreset other) {
        this.scale = 1.0d;
        this.scale = other.scale;
        this.columns = other.columns;
        this.rows = other.rows;
        this.spacingX = other.spacingX;
        this.spacingY = other.spacingY;
        // -1 means no selection. If several copies share the selected index, the last one in the
        // list wins.
        int pointedIndex = other.selectedCell != null ? other.selectedCell.index : -1;
        this.cells = new ArrayList();
        Iterator iterator = other.cells.iterator();
        while (iterator.hasNext()) {
            GridCell cell = (GridCell) iterator.next();
            GridCell cellClone = new GridCell(cell);
            this.cells.add(cellClone);
            if (pointedIndex == cellClone.index) {
                this.selectedCell = cellClone;
            }
        }
    }

    public final int getColumnCount() {
        // Columns count only when both columns and rows exceed 1. For example, 3×1 or 1×4 return
        // 1, while 3×2 returns 3.
        return this.columns > 1 && this.rows > 1 ? this.columns : 1;
    }
}
