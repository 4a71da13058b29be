/*
 * Builds and shows the single-choice dialog for the animation resolution. Row 0 is an automatic
 * entry computed from the current output resolution. It is followed by every listed resolution
 * that is at most 640 wide and no wider than the current output. The options and labels lists are
 * filled in step, so a row index refers to the same Point2 in both. The choice and confirm
 * listeners share this object's selectedIndex and options.
 */
package com.draratro.motionshot.setting;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.Util.Point2;

import java.util.ArrayList;
import java.util.List;

final class AnimationResolutionDialogOpener implements View.OnClickListener {
    
    final SettingActivity activity;
    /**
     * Holds the Point2 entries that match the dialog rows; it is rebuilt on each open and read by
     * AnimationConfirmListener.
     */
    ArrayList options;
    /**
     * Holds the row last chosen; it is -1 until the first open and is then reset to the restored
     * selection.
     */
    public int selectedIndex;
    
    AnimationResolutionDialogOpener(SettingActivity activity) {
        super();
        this.activity = activity;
        this.selectedIndex = -1;
    }
    
    @Override
    public final void onClick(final View view) {
        // A second tap while the dialog is still showing is ignored, so only one dialog exists at
        // a time.
        if (activity.animationDialog != null && activity.animationDialog.isShowing()) {
            return;
        }
        
        options = new ArrayList();
        
        List<String> labels = new ArrayList<String>();

        // AUTOの場合は先頭に自動で設定する
        {
            // 出力解像度をベースに処理する
            List<Point2> resolutions = AppUtils.loadResolutionList(activity);

            // 標準の解像度を取得する
            int resoIndex = activity.currentResolutionIndex();
            Point2 resolution = resolutions.get(resoIndex);

            int IMAGE_WIDTH_MAX = 640;

            // 一定幅以上なら選択する
            if (IMAGE_WIDTH_MAX < resolution.y) {
                // Uses the same rule as the confirm listener: it looks past the current index for
                // the first entry at most 640 wide and otherwise keeps the current size.
                for (int i = resoIndex + 1; i < resolutions.size(); i++) {
                    if (resolutions.get(i).y <= IMAGE_WIDTH_MAX) {
                        resolution = resolutions.get(i);
                        break;
                    }
                }
            }

            // 先頭に登録する
            options.add(resolution);
            labels.add(activity.getResources().getString(
                    R.string.setting_animation_resolution_auto)
                    + " : " + activity.formatResolution(resolution));
        }

        List<Point2> resolutionList = AppUtils.loadResolutionList(activity);
        Point2 currentResolution = resolutionList.get(activity.currentResolutionIndex());

        for (Point2 resolution : resolutionList) {
            // これより大きい場合は追加しない
            if (resolution.y <= 640) {
                // Leaves out sizes wider than the current output; for example, with a 480 wide
                // output, a 640 wide entry is not added.
                if (resolution.y <= currentResolution.y) {
                    options.add(resolution);
                    labels.add(activity.formatResolution(resolution));
                }
            }
        }

        AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
        builder.setTitle(R.string.setting_animation_resolution);
        selectedIndex = 0;
        SharedPreferences prefs = AppUtils.getSettingsPrefs(activity);

        // プリファレンスの値を見て選択状態を復元する
        if (!prefs.getBoolean("animation_resolution_auto", true)) {
            // Row 0 stays selected when no row has the saved width. The search starts at row 1, so
            // the automatic row is never matched by width.
            int w = prefs.getInt("animation_resolution_width", 640);

            // 幅が一致したものが選ばれる
            for (int i = 1; i < options.size(); i++) {
                Point2 r = (Point2)options.get(i);

                if (w == r.y) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        builder.setSingleChoiceItems(labels.toArray(new String[labels.size()]), selectedIndex,
                new AnimationChoiceListener(this));
        builder.setPositiveButton(activity.getResources().getText(R.string.ok),
                new AnimationConfirmListener(this));
        builder.setNegativeButton(activity.getResources().getText(R.string.cancel), null);
        
        
        activity.animationDialog = builder.show();
        
    }
}
