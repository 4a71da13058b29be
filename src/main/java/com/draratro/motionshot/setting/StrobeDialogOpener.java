/*
 * Shows a two-row on/off dialog for the preview strobe setting, preselected from the stored value,
 * which defaults to on.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

final class StrobeDialogOpener implements View.OnClickListener {
    
    final SettingActivity activity;
    /**
     * Pending choice shared with the choice and confirm listeners. It is reloaded from preferences
     * on each open, so pressing OK without a tap writes back the stored value.
     */
    boolean strobeOn;
    
    StrobeDialogOpener(final SettingActivity owner) {
        super();
        this.activity = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        if (activity.strobeDialog != null && activity.strobeDialog.isShowing()) {
            return;
        }
        
        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        builder.setTitle(R.string.setting_preview_strobe_title);
        SharedPreferences prefs = AppUtils.getSettingsPrefs(activity);
        strobeOn =
                prefs.getBoolean("preview_strobe", true);
        // Row 0 is on and row 1 is off, matching the order of the label array below.
        int selectedItem = (!strobeOn) ? 1 : 0;
        builder.setSingleChoiceItems(
                new CharSequence[] {activity.getResources().getText(R.string.on),
                        activity.getResources().getText(R.string.off)}, selectedItem,
                new StrobeChoiceListener(this));
        builder.setPositiveButton(activity.getResources().getText(R.string.ok),
                new StrobeConfirmListener(this));
        builder.setNegativeButton(activity.getResources().getText(R.string.cancel), null);
        // Stored on the activity so the guard above and onDestroy can find it.
        activity.strobeDialog = builder.show();
    }
    
}
