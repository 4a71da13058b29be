/*
 * Opens the help page in an external app. It uses one base address when the device country code is
 * JP, compared ignoring case, and another for every other code, and passes the chosen address
 * through AppUtils.serverUrl before building the view intent.
 */
package com.draratro.motionshot.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.draratro.motionshot.Util.AppUtils;

final class HelpOpenListener implements View.OnClickListener {
    
    private SettingActivity activity;
    
    HelpOpenListener(final SettingActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        // 使い方
        String helpUrl;
        String countryCode = AppUtils.getCountryCode(activity);
        if (countryCode.equalsIgnoreCase("JP")) {
            helpUrl = AppUtils.serverUrl(activity, "http://help.example/app/");
        }
        else {
            helpUrl = AppUtils.serverUrl(activity, "http://help.example/app/en/");
        }
        Intent help = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
        activity.startActivity(help);
    }
    
}
