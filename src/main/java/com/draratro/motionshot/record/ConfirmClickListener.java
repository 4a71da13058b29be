/*
 * On a dialog button click, calls AppUtils.markFirstLaunchDone with false for the activity and
 * then opens its guide through showGuide. The flag is therefore written before the guide appears.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

import com.draratro.motionshot.Util.AppUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private RecordActivity activity;

    ConfirmClickListener(RecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.markFirstLaunchDone(this.activity, false);
        this.activity.showGuide();
    }
}
