/*
 * Finishes the settings screen when the header view is tapped, so the header acts as the back
 * control.
 */
package com.draratro.motionshot.setting;

import android.view.View;

final class SettingBackListener implements View.OnClickListener {
    
    private SettingActivity activity;
    
    SettingBackListener(final SettingActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        activity.finish();
    }
    
}
