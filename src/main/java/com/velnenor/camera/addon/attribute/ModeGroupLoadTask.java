/*
 * Background half of a reload, run on the manager's executor: queries entries for the manager's
 * modes and its one visibility type, stores the enabled ones as groups, then posts the notify task
 * to the main-looper handler.
 */
package com.velnenor.camera.addon.attribute;

import java.util.List;

final class ModeGroupLoadTask implements Runnable {

    final ModeGroupManager owner;

    ModeGroupLoadTask(final ModeGroupManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        final List list = this.owner.modeQuery.query(this.owner.modes,
                new ModeVisibility[] {this.owner.groupType});
        this.owner.groups = this.owner.filterEnabled(list);
        this.owner.handler.post(new ModeGroupNotifyTask(this));
    }
}
