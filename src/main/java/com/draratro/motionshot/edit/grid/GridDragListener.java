/*
 * Turns touch gestures on the grid overlay into cell drags. onDown maps the touch point from view
 * to frame coordinates, copies the view's request into the shared static lastRequest, marks the
 * touched cell as selected and posts a delayed DragStartRunnable. onScroll then shifts that
 * selected cell's offset by the scroll distance, clamps it to the background bitmap and notifies
 * the view. The scale set in onDown is reused by onScroll, so onDown must run first for each
 * gesture.
 */
package com.draratro.motionshot.edit.grid;

import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draratro.motionshot.edit.ClipEffect;
import com.draratro.motionshot.edit.FrameCompositor;

import java.util.ArrayList;

final class GridDragListener
  extends GestureDetector.SimpleOnGestureListener
{
  final GridOverlayRenderer gridView;
  private double scale = 1.0D;

  GridDragListener(GridOverlayRenderer gridView)
  {
    this.gridView = gridView;
  }

  @Override
  public final boolean onDown(MotionEvent event)
  {
    if (this.gridView.isActive())
    {
      this.gridView.dragging = true;
      // Frame pixels per view pixel; for example, a 1080-high frame in a 540-high view gives 2.0.
      this.scale = (double) FrameCompositor.getHeight() / this.gridView.viewHeight;
      // horizontal offset of the scaled view relative to the composed frame
      int offsetX = (int)((this.gridView.viewWidth * this.scale - FrameCompositor.getWidth()) / 2.0D);
      GridOverlayRenderer.lastRequest = new ClipEffect(this.gridView.request);
      for (GridCell cell : (ArrayList<GridCell>) GridOverlayRenderer.lastRequest.gridPreset.cells)
      {
        // The view point is scaled, then shifted by offsetX, so it is in the same frame
        // coordinates as cell.rect.
        int x = (int)(event.getX() * this.scale - offsetX);
        int y = (int)(event.getY() * this.scale);
        if (!cell.rect.contains(x, y))
          continue;
        String message = "onDown dragging index: " + cell.index;
        GridOverlayRenderer.lastRequest.gridPreset.selectedCell = cell;
        // After 300 ms the runnable acts only if dragging is still true, which means no onScroll
        // has cleared it in the meantime.
        this.gridView.handler.postDelayed(new DragStartRunnable(this), 300L);
        break;
      }
      // Returns true whenever the view is active, even if no cell was hit, so the detector keeps
      // sending the rest of the gesture.
      return true;
    }
    return false;
  }

  @Override
  public final boolean onScroll(MotionEvent firstEvent, MotionEvent moveEvent, float distanceX, float distanceY)
  {
    boolean handled = false;
    // Clearing the flag turns the pending DragStartRunnable into a no-op once scrolling starts.
    this.gridView.dragging = false;
    if (this.gridView.isActive() && GridOverlayRenderer.lastRequest != null)
    {
      try
      {
        GridPreset grid = GridOverlayRenderer.lastRequest.gridPreset;
        GridCell cell = grid.selectedCell;
        if (cell != null)
        {
          // The scroll distance is scaled to frame pixels and multiplied by the column count on
          // both axes.
          int x = (int)(cell.cellPoints.offset.x + distanceX * this.scale * grid.getColumnCount());
          int y = (int)(cell.cellPoints.offset.y + distanceY * this.scale * grid.getColumnCount());
          Bitmap bitmap = FrameCompositor.getBackgroundBitmap();
          int width = bitmap.getWidth();
          int height = bitmap.getHeight();
          cell.clipRect = this.gridView.computeCellRect(width, height, cell);
          // Bounds that keep the clip inside the background; for example, width 1000, anchor.x 400
          // and clip width 200 give maxX 500 and minX -300.
          int maxX = width - cell.cellPoints.anchor.x - cell.clipRect.width() / 2;
          int minX = -(cell.cellPoints.anchor.x - cell.clipRect.width() / 2);
          int maxY = height - cell.cellPoints.anchor.y - cell.clipRect.height() / 2;
          int minY = -(cell.cellPoints.anchor.y - cell.clipRect.height() / 2);
          String originalMessage = "original x: " + x + " y: " + y;
          // keep the dragged image inside the background bounds
          if (x > maxX)
            x = maxX;
          if (x < minX)
            x = minX;
          if (y > maxY)
            y = maxY;
          if (y < minY)
            y = minY;
          String fixedMessage = "fixed x: " + x + " y: " + y;
          synchronized (this.gridView)
          {
            // A single row of two or more columns moves only vertically; every other layout moves
            // only horizontally.
            if (grid.columns >= 2 && grid.rows == 1)
              cell.cellPoints.offset.y = y;
            else
              cell.cellPoints.offset.x = x;
          }
          String draggingMessage = "onScroll dragging x:" + cell.cellPoints.offset.x;
          this.gridView.notifyRequest(GridOverlayRenderer.lastRequest);
        }
      }
      catch (Exception ex)
      {
      }
      handled = super.onScroll(firstEvent, moveEvent, distanceX, distanceY);
    }
    return handled;
  }
}
