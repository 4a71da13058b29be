/*
 * Click handler for the right cell of a share row; it forwards the target's package and activity
 * name to ShareManager.shareTo.
 */
package com.draratro.motionshot.share;

import android.view.View;

final class ShareItemRightClickListener implements View.OnClickListener {
    private ShareManager manager;
    private ShareTarget target;

    ShareItemRightClickListener(ShareManager manager, ShareTarget target) {
        this.manager = manager;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        manager.shareTo(target.getPackageName(), target.getActivityName());
    }
}
