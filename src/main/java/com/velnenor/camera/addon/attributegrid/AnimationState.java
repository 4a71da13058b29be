package com.velnenor.camera.addon.attributegrid;

/**
 * Open and close animation states of AttributeGridView. A requested animation starts running in
 * the next onMeasure.
 */
enum AnimationState
{
    NO_ANIMATION,
    REQUESTED_OPEN,
    RUNNING_OPEN,
    REQUESTED_CLOSE,
    RUNNING_CLOSE;
}
