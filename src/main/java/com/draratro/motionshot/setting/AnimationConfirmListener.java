/*
 * Saves the animation resolution picked in the dialog to the settings preferences, then refreshes
 * the animation row's subtitle and the list. The automatic row recomputes its size from the
 * current output resolution when OK is pressed, while the other rows copy a stored Point2.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;

import java.util.List;

final class AnimationConfirmListener implements DialogInterface.OnClickListener {
    
    private AnimationResolutionDialogOpener owner;
    
    AnimationConfirmListener(final AnimationResolutionDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(owner.activity);
        SharedPreferences.Editor edit = prefs.edit();
        
        // Row 0 is the automatic entry because the opener always adds it first.
        boolean auto = owner.selectedIndex == 0;
        edit.putBoolean("animation_resolution_auto", auto);
        
        if (auto) {
            // AUTOの場合

            // 出力解像度をベースに処理する
            List<Point2> resolutions = AppUtils.loadResolutionList(owner.activity);

            // 標準の解像度を取得する
            int resoIndex = owner.activity.currentResolutionIndex();
            Point2 resolution = resolutions.get(resoIndex);

            int IMAGE_WIDTH_MAX = 640;

            // 一定幅以上なら選択する
            if (IMAGE_WIDTH_MAX < resolution.y) {
                // Only entries after the current index are checked, and the first one at most 640
                // wide is taken. For example, a current width of 1280 followed by widths 960 and
                // then 640 picks 640; if none fits, the current size is kept.
                for (int i = resoIndex + 1; i < resolutions.size(); i++) {
                    if (resolutions.get(i).y <= IMAGE_WIDTH_MAX) {
                        resolution = resolutions.get(i);
                        break;
                    }
                }
            }

            // The Point2 y value is saved as the width and x as the height, the same way
            // formatResolution reads it.
            edit.putInt("animation_resolution_width", resolution.y);
            edit.putInt("animation_resolution_height", resolution.x);
        } else {
            edit.putInt("animation_resolution_width",
                    ((Point2)owner.options.get(owner.selectedIndex)).y);
            edit.putInt("animation_resolution_height",
                    ((Point2)owner.options.get(owner.selectedIndex)).x);
        }
        
        edit.commit();

        // 表示の更新
        owner.activity.animationItem.setSubtitle(owner.activity.animationResolutionLabel());
        owner.activity.adapter.notifyDataSetChanged();
    }
    
}
