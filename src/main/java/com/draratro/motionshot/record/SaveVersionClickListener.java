/*
 * Close-button handler for the splash dialog shown by ShowCloseDialogTask. It saves the app's
 * current version code under "version_code" in the settings preferences, then fades out the
 * splash.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppUtils;

final class SaveVersionClickListener implements DialogInterface.OnClickListener {

    private ShowCloseDialogTask owner;

    SaveVersionClickListener(ShowCloseDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = AppUtils.getSettingsPrefs(this.owner.activity)
                .edit();
        editor.putInt("version_code", AppUtils.getVersionCode(this.owner.activity));
        // commit writes synchronously, so the value is stored before fadeOutSplash runs.
        editor.commit();
        this.owner.activity.fadeOutSplash();
    }
}
