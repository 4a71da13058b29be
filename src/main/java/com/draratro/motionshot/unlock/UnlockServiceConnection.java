/*
 * Receives the binding result for AnimationUnlockBinder. On connect it wraps the binder, asks the
 * remote service for its animation name and tells the owner's listener whether that name equals
 * the owner's expectedName. Disconnect only drops the wrapped service.
 */
package com.draratro.motionshot.unlock;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection$Stub;

final class UnlockServiceConnection implements ServiceConnection {

    private AnimationUnlockBinder owner;

    /**
     * コンストラクタ
     */
    UnlockServiceConnection(AnimationUnlockBinder service) {
        super();
        owner = service;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        owner.animationService = IUnlockAnimationServiceConnection$Stub.asInterface(service);
        // Stays false when expectedName is null or the remote call throws RemoteException, so any
        // failed check reports not unlocked.
        boolean isAvailable = false;
        try {
            String animationName = owner.animationService.getAnimationName();
            if (owner.expectedName != null) {
                isAvailable = owner.expectedName.equals(animationName);
            }
        }
        catch (RemoteException e) {
        }

        owner.listener.onUnlockChecked(isAvailable);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.animationService = null;
    }

}
