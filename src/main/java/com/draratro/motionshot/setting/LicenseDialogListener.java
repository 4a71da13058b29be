/*
 * Click handler that opens the license dialog for the settings activity. It keeps the shown dialog
 * in the activity's licenseDialog field, so clicking again while that dialog is on screen does
 * nothing.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

final class LicenseDialogListener implements View.OnClickListener {
    private SettingActivity activity;

    LicenseDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder alertDialogBuilder;
        // A null field means no dialog has been shown yet, and a dismissed one lets a fresh dialog
        // be built.
        if (activity.licenseDialog == null || !activity.licenseDialog.isShowing()) {
            alertDialogBuilder = AppUtils.buildLicenseDialog(activity);
            alertDialogBuilder.setNeutralButton(R.string.close, null);
            activity.licenseDialog = alertDialogBuilder.show();
        }
    }
}
