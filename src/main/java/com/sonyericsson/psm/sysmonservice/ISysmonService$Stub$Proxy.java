package com.sonyericsson.psm.sysmonservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side used when the binder is not local. Each call is one synchronous transaction.
 */
class ISysmonService$Stub$Proxy implements ISysmonService
{
    private IBinder remote;

    ISysmonService$Stub$Proxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    @Override
    public final int getStartupStatus() throws RemoteException
    {
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.sonyericsson.psm.sysmonservice.ISysmonService");
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception the service wrote in place of a result, so readInt only sees a
            // real status.
            reply.readException();
            return reply.readInt();
        }
        finally
        {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
