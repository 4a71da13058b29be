/*
 * Launches the guide screen from settings at most once per visit. guideOpened is set after the
 * launch and cleared by SettingActivity.onResume when the settings screen comes back to the front.
 */
package com.draratro.motionshot.setting;

import android.content.Intent;
import android.view.View;

final class GuideOpenListener implements View.OnClickListener {
    
    private SettingActivity activity;
    
    GuideOpenListener(final SettingActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        if (activity.guideOpened) {
            // 既に開いている場合は開かない。
            return;
        }
        
        // ガイド表示
        // 後に同じAPを開かないように多重開封防止フラグを立てる
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
        activity.guideOpened = true;
    }
    
}
