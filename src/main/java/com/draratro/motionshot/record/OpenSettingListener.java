/*
 * Click handler that opens settings through SettingActivity.launch, which starts the settings
 * screen for a result with the recording activity as the caller.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.setting.SettingActivity;

final class OpenSettingListener implements View.OnClickListener {
    
    private RecordActivity owner;
    
    OpenSettingListener(final RecordActivity owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final View view) {
        SettingActivity.launch(owner);
    }
    
}
