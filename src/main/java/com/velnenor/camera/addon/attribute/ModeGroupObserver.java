/*
 * Content observer that starts a full reload of the mode list on every reported change.
 */
package com.velnenor.camera.addon.attribute;

import android.database.ContentObserver;
import android.os.Handler;

final class ModeGroupObserver extends ContentObserver {

    private ModeGroupManager owner;

    ModeGroupObserver(final ModeGroupManager owner,
            final Handler handler) {
        // Passing the handler makes onChange run on that handler's looper thread.
        super(handler);
        this.owner = owner;
    }

    @Override
    public final void onChange(final boolean selfChange) {
        // selfChange is ignored; every change queues a full reload.
        this.owner.reload();
    }
}
