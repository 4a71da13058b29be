/*
 * Service-side base for IUnlockAnimationServiceConnection: subclasses implement getAnimationName
 * and onTransact unpacks incoming calls into it. asInterface returns the local object for an
 * in-process binder, or otherwise a Proxy that forwards calls over Binder.
 */
package com.draratro.motionshot.unlock.animation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IUnlockAnimationServiceConnection$Stub extends Binder implements IUnlockAnimationServiceConnection {

    public IUnlockAnimationServiceConnection$Stub() {
        super();
        // Registering the descriptor lets queryLocalInterface in asInterface hand this object
        // straight back to in-process callers.
        attachInterface(this, "com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection");
    }

    public static IUnlockAnimationServiceConnection asInterface(IBinder ibinder) {
        IUnlockAnimationServiceConnection as = null;
        // A null binder yields null.
        if (ibinder != null) {
            IInterface queryLocalInterface = ibinder.queryLocalInterface("com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IUnlockAnimationServiceConnection)) {
                as = ((IUnlockAnimationServiceConnection) queryLocalInterface);
            }
            else {
                as = new IUnlockAnimationServiceConnection$Stub$Proxy(ibinder);
            }
        }
        return as;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
        String s;
        switch (i) {
        case 1:
            // enforceInterface rejects a parcel whose token differs from the one the Proxy writes;
            // the reply then holds the no-exception marker followed by the string, the order the
            // Proxy reads them.
            parcel.enforceInterface("com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection");
            s = getAnimationName();
            parcel1.writeNoException();
            parcel1.writeString(s);
            break;
        // This code writes back only the descriptor, without calling getAnimationName.
        case 1598968902:
            parcel1.writeString("com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection");
            break;
        default:
            return super.onTransact(i, parcel, parcel1, j);
        }
        return true;
    }

}
