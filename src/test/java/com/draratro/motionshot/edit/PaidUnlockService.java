package com.draratro.motionshot.edit;

import android.os.IBinder;

import com.draratro.motionshot.unlock.animation.IUnlockAnimationServiceConnection$Stub;

/**
 * The service of a bought unlock app, as a test alone binds it: it answers the feature name it
 * was given.
 */
final class PaidUnlockService extends IUnlockAnimationServiceConnection$Stub {
    private final String name;

    PaidUnlockService(String name) {
        this.name = name;
    }

    @Override
    public String getAnimationName() {
        return name;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
