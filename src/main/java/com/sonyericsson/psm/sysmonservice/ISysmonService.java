package com.sonyericsson.psm.sysmonservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface whose single call, transaction code 1, returns the service startup status.
 */
public interface ISysmonService extends IInterface
{
    int getStartupStatus() throws RemoteException;
}
