/*
 * Shows the output resolution dialog, listing every entry from AppUtils.loadResolutionList with
 * the stored index preselected. The chosen row index is saved as is, so the order of that list
 * defines what each stored index means.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.Point2;

import java.util.ArrayList;
import java.util.List;

final class ResolutionDialogOpener implements View.OnClickListener {
    
    final SettingActivity activity;
    public int selectedIndex;
    
    ResolutionDialogOpener(SettingActivity activity) {
        super();
        this.activity = activity;
        this.selectedIndex = -1;
    }
    
    @Override
    public final void onClick(final View view) {
        // Taps are ignored while the dialog from an earlier tap is still showing.
        if (activity.resolutionDialog != null && activity.resolutionDialog.isShowing()) {
            return;
        }
        
        List<Point2> resolutionList = AppUtils.loadResolutionList(activity);
        List<String> labels = new ArrayList<String>();
        for (Point2 resolution : resolutionList) {
            labels.add(activity.formatResolution(resolution));
        }

        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        builder.setTitle(R.string.setting_image_resolution);
        // Seeding selectedIndex with the stored index means that pressing OK without a new tap
        // saves the same value back.
        selectedIndex = activity.currentResolutionIndex();
        builder.setSingleChoiceItems(labels.toArray(new String[labels.size()]), selectedIndex,
                new ResolutionChoiceListener(this));
        builder.setPositiveButton(activity.getResources().getText(R.string.ok),
                new ResolutionConfirmListener(this));
        builder.setNegativeButton(activity.getResources().getText(R.string.cancel), null);

        // Kept on the activity so the guard above and onDestroy can reach it.
        activity.resolutionDialog = builder.show();
    }
}
