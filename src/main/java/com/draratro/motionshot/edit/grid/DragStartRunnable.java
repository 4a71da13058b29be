/*
 * Runnable posted by the drag listener's onDown; after the delay it re-notifies the last request
 * only if the grid view is still dragging.
 */
package com.draratro.motionshot.edit.grid;

final class DragStartRunnable
  implements Runnable
{
  private GridDragListener detector;

  DragStartRunnable(GridDragListener detector)
  {
    this.detector = detector;
  }

  @Override
  public final void run()
  {
    if (this.detector.gridView.dragging)
      this.detector.gridView.notifyRequest(GridOverlayRenderer.lastRequest);
  }
}
