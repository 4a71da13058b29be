/*
 * Saves the chosen output resolution index, then keeps the animation resolution consistent with
 * it. The index is committed first, so the later currentResolutionIndex call already sees the new
 * value when the automatic animation size is recomputed. With a fixed animation size, the size is
 * only ever lowered to the new output resolution, never raised.
 */
package com.draratro.motionshot.setting;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.Point2;

import java.util.List;

final class ResolutionConfirmListener implements DialogInterface.OnClickListener {
    
    private ResolutionDialogOpener owner;
    
    ResolutionConfirmListener(final ResolutionDialogOpener owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        SharedPreferences prefs = AppUtils.getSettingsPrefs(owner.activity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("image_resolution", owner.selectedIndex);
        edit.commit();
        
        owner.activity.resolutionItem.setSubtitle(owner.activity.currentResolutionLabel());
        owner.activity.adapter.notifyDataSetChanged();

        // animationの解像度が、自動でない場合に、リサイズする場合がある
        if (owner.activity.animationItem != null) {

            // 取得する解像度を決める
            List<Point2> resolutionList = AppUtils.loadResolutionList(owner.activity);
            // Reached only when animationItem is non-null, which is not the case when onCreate
            // left out the animation row; the animation size is then left untouched. The new
            // output size is looked up at the index just saved.
            Point2 newResolution = resolutionList.get(owner.selectedIndex);

            // An unset width reads as 0, so in the fixed branch any new resolution counts as wide
            // enough and nothing changes.
            int w = prefs.getInt("animation_resolution_width", 0);

            Point2 newAnimationSize = null;

            // フラグとっとく
            boolean auto = prefs.getBoolean("animation_resolution_auto", true);

            if (auto) {
                // 自動の場合はリサイズをおこなう
                List<Point2> resolutions = AppUtils.loadResolutionList(owner.activity);

                // 標準の解像度を取得する
                int resoIndex = owner.activity.currentResolutionIndex();
                Point2 resolution = resolutions.get(resoIndex);

                int IMAGE_WIDTH_MAX = 640;

                // 一定幅以上なら選択する
                if (IMAGE_WIDTH_MAX < resolution.y) {
                    for (int i = resoIndex + 1; i < resolutions.size(); i++) {
                        if (resolutions.get(i).y <= IMAGE_WIDTH_MAX) {
                            resolution = resolutions.get(i);
                            break;
                        }
                    }
                }

                newAnimationSize = resolution;
            } else {
                // 選択型の場合は、リサイズする場合としない場合がある
                if (newResolution.y >= w) {
                    // 現在の大きさが小さい場合はなにもしないが、そのほかの場合は、リサイズする
                    newAnimationSize = null;
                } else {
                    // For example, a saved width of 640 and a new output width of 480 cause a
                    // resize to the whole new output size, while a new width of 800 leaves the 640
                    // setting as it is.
                    newAnimationSize = newResolution;
                }
            }

            // 解像度の変更。リサイズする場合のみ。
            if (newAnimationSize != null) {
                // Only this path rewrites the animation size; the automatic flag itself is never
                // changed here.
                edit.putInt("animation_resolution_width", newAnimationSize.y);
                edit.putInt("animation_resolution_height", newAnimationSize.x);
                edit.commit();

                owner.activity.animationItem.setSubtitle(owner.activity.animationResolutionLabel());
                owner.activity.adapter.notifyDataSetChanged();
            }
        }
    }
    
}
