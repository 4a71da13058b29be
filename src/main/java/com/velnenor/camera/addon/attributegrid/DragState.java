package com.velnenor.camera.addon.attributegrid;

/**
 * Drag states of AttributeGridView: IDLE, then DRAGGING from startDrag, ENDING from endDrag, and
 * IDLE again from cancelDrag.
 */
final class DragState
{
    static final int IDLE = 0;

    static final int DRAGGING = 1;

    static final int ENDING = 2;

    private DragState()
    {
    }
}
