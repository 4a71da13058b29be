/*
 * Binder interface with one remote call, getStartupStatus, which returns an int status. Stub is
 * the service side: it registers itself under a descriptor string and decodes incoming
 * transactions in onTransact. asInterface is the client side: it returns the local object when
 * caller and service share a process, and otherwise wraps the binder in Proxy, which packs the
 * call into a Parcel. The descriptor string, the transaction code and the order of writes and
 * reads must agree on both sides, or the call fails.
 */
package com.sonyericsson.psm.sysmonservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISysmonService extends IInterface
{
    int getStartupStatus() throws RemoteException;

    public abstract static class Stub extends Binder implements ISysmonService
    {
        public Stub()
        {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object directly.
            this.attachInterface(this, "com.sonyericsson.psm.sysmonservice.ISysmonService");
        }

        public static ISysmonService asInterface(IBinder binder)
        {
            ISysmonService sysmonService;
            // A null binder yields null, so callers must check the result before using it.
            if (binder == null)
            {
                sysmonService = null;
            }
            else
            {
                final IInterface localInterface = binder.queryLocalInterface("com.sonyericsson.psm.sysmonservice.ISysmonService");
                // Same-process case: the call goes straight to the local implementation with no
                // Parcel work.
                if (localInterface != null && localInterface instanceof ISysmonService)
                {
                    return (ISysmonService)localInterface;
                }
                // Cross-process case: each call goes through the Proxy and the binder driver.
                sysmonService = new Proxy(binder);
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
                // Answers a query for the interface descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.sonyericsson.psm.sysmonservice.ISysmonService");
                    break;

                case IBinder.FIRST_CALL_TRANSACTION:
                    // Rejects the call unless the Proxy wrote the matching interface token; the
                    // reply must then give the no-exception marker before the int, the order the
                    // Proxy reads them in.
                    data.enforceInterface("com.sonyericsson.psm.sysmonservice.ISysmonService");
                    int startupStatus = this.getStartupStatus();
                    reply.writeNoException();
                    reply.writeInt(startupStatus);
                    break;

                default:
                    // Codes this interface does not define go to Binder's default handling.
                    handled = super.onTransact(code, data, reply, flags);
                    break;
            }
            return handled;
        }

        static class Proxy implements ISysmonService
        {
            private IBinder remote;

            Proxy(IBinder remote)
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
                    // Flags 0 make this a blocking two-way call, so reply is filled once transact
                    // returns.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // A remote exception is rethrown here before any status value is read.
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    // Both parcels go back to the pool in finally, even when transact or a read
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
