/*
 * Click handler for the personal space row: it passes the found flag and the activity to Helpers,
 * then shares to that package using the activity name ShareManager recorded while listing targets.
 */
package com.draratro.motionshot.share;

import android.view.View;

import com.draratro.motionshot.Util.Helpers;

final class PersonalSpaceClickListener implements View.OnClickListener {
    private ShareManager manager;

    PersonalSpaceClickListener(ShareManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onClick(View v) {
        Helpers.countPersonalSpaceShare(manager.hasPersonalSpace, this.manager.activity);
        // パーソナルスペースへ共有
        manager.shareTo("jp.co.sony.tablet.PersonalSpace", ShareManager.personalSpaceActivity);
    }
}
