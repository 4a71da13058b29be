package com.draratro.motionshot.unlock;

public abstract interface UnlockCallback {

  /**
   * Called when an animation check is executed.
   */
  void onUnlockChecked(boolean isUnlocked);
}
