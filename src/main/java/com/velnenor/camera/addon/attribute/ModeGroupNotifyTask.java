/*
 * Main-thread half of a reload: passes the manager's current groups to its listener.
 */
package com.velnenor.camera.addon.attribute;

final class ModeGroupNotifyTask implements Runnable {

    private ModeGroupLoadTask loader;

    ModeGroupNotifyTask(final ModeGroupLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        // Reads groups when it runs, so a list stored by a later load may be the one delivered;
        // the listener must be non-null.
        this.loader.owner.listener.onModeGroupDataChanged(this.loader.owner.groups);
    }
}
