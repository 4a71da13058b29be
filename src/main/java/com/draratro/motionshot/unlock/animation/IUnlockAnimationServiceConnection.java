package com.draratro.motionshot.unlock.animation;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IUnlockAnimationServiceConnection extends IInterface
{

  /**
   * Get animation application name
   * 
   * @return unlock animation application name
   */
  public abstract String getAnimationName() throws RemoteException;
}
