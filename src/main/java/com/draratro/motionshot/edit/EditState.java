/*
 * Fader states that AnimationStateListener uses to choose which fader flips back in.
 */
package com.draratro.motionshot.edit;

public enum EditState
{
  OBJCOUNT,
  SPEED,
  GRID,
  STRIPE_VERTICAL,
  STRIPE_HORIZONTAL;

  public static EditState[] copyValues() {
    return EditState.values().clone();
  }
}
