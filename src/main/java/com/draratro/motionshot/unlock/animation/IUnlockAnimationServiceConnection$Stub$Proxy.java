/*
 * Client-side Binder proxy: getAnimationName sends the interface token as transaction code 1,
 * which the Stub's onTransact dispatches, then reads the name string from the reply.
 */
package com.draratro.motionshot.unlock.animation;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IUnlockAnimationServiceConnection$Stub$Proxy implements IUnlockAnimationServiceConnection {

    private IBinder remote;

    /**
     * コンストラクタ
     */
    IUnlockAnimationServiceConnection$Stub$Proxy(IBinder remote) {
        super();
        this.remote = remote;
    }

    @Override
    public final String getAnimationName() throws RemoteException {
        String result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection");
            remote.transact(1, data, reply, 0);
            // Rethrows an exception written by the remote side before the string is read; the
            // finally block recycles both parcels either way.
            reply.readException();
            result = reply.readString();
        }
        finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

	@Override
	public IBinder asBinder() {
		return this.remote;
	}
}
