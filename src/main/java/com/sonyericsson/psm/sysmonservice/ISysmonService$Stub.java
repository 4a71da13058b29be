package com.sonyericsson.psm.sysmonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ISysmonService$Stub extends Binder implements ISysmonService
{
    public ISysmonService$Stub()
    {
        // Registers this object under the descriptor, so asInterface in the same process returns
        // it without a proxy.
        this.attachInterface(this, "com.sonyericsson.psm.sysmonservice.ISysmonService");
    }

    /**
     * A null binder gives null. A local implementation is returned directly, and any other binder
     * is wrapped in a proxy.
     */
    public static ISysmonService asInterface(IBinder binder)
    {
        ISysmonService sysmonService;
        if (binder == null)
        {
            sysmonService = null;
        }
        else
        {
            final IInterface localInterface = binder.queryLocalInterface("com.sonyericsson.psm.sysmonservice.ISysmonService");
            if (localInterface != null && localInterface instanceof ISysmonService)
            {
                return (ISysmonService)localInterface;
            }
            sysmonService = new ISysmonService$Stub$Proxy(binder);
        }
        return sysmonService;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        boolean handled = true;
        switch (code)
        {
            // Replies with the descriptor so a caller can check which interface it reached.
            case 1598968902:
                reply.writeString("com.sonyericsson.psm.sysmonservice.ISysmonService");
                break;

            case 1:
                // Rejects data that lacks the same descriptor token the proxy writes.
                data.enforceInterface("com.sonyericsson.psm.sysmonservice.ISysmonService");
                int startupStatus = this.getStartupStatus();
                // The order must match the proxy: the exception marker is written before the int.
                reply.writeNoException();
                reply.writeInt(startupStatus);
                break;

            default:
                // Codes not handled here are left to Binder.
                handled = super.onTransact(code, data, reply, flags);
                break;
        }
        return handled;
    }
}
