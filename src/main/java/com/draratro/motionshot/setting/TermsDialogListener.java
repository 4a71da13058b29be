/*
 * Shows the terms dialog built by AppUtils.buildTermsDialog with a close button added. The dialog
 * is kept in termsDialog, so a tap while it is showing is ignored and onDestroy can dismiss it.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

final class TermsDialogListener implements View.OnClickListener {
    
    private SettingActivity activity;
    
    TermsDialogListener(final SettingActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (activity.termsDialog != null && activity.termsDialog.isShowing()) {
            return;
        }
        
        AlertDialog.Builder builder = AppUtils.buildTermsDialog(activity);
        activity.termsDialog =
                builder.setNeutralButton(R.string.close, null).show();
    }
}
