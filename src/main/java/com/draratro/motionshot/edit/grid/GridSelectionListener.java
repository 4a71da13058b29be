/*
 * Callback that receives the ClipEffect when the grid selection changes.
 */
package com.draratro.motionshot.edit.grid;

import com.draratro.motionshot.edit.ClipEffect;

public abstract interface GridSelectionListener
{
  public abstract void onSelectionChanged(ClipEffect request);
}
