/*
 * On OK, commits the opener's pending strobe flag to the preview_strobe preference. It then
 * refreshes the strobe row's subtitle from strobeLabel and notifies the adapter so the list
 * redraws.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppUtils;

final class StrobeConfirmListener implements DialogInterface.OnClickListener {
    
    private StrobeDialogOpener owner;
    
    StrobeConfirmListener(final StrobeDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(owner.activity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("preview_strobe", owner.strobeOn);
        edit.commit();
        owner.activity.strobeItem.setSubtitle(owner.activity.strobeLabel());
        owner.activity.adapter.notifyDataSetChanged();
    }
    
}
