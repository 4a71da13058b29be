/*
 * Handles the save button. A click on an animation effect is ignored while animation is locked.
 * Otherwise it stops playback, returns to the main screen, and then either opens the share dialog
 * when the effect already has a content URI, or marks the activity initialized and starts a save
 * that reports to SaveCallback.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.engine.SClipResult;

/**
 * Listener for clip save (or share) button click
 */
final class SaveClickListener implements View.OnClickListener {
    /**
     * Read by SaveCallback to reach the activity.
     */
    final EditActivity activity;


    /**
     * Constructor
     *
     * @param ef_activity owner view
     */
    SaveClickListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    @Override
    public void onClick(View v) {

        if (!activity.isEffectAnimationUnlocked && BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
            return;
        }
        activity.drawView.stopTimer();
        activity.setScreen(EditMode.MAIN);
        // For animation effects the stored URI is dropped when the effect's width differs from the
        // clip width after AppUtils clamps it. For example, if the clamped width were 480 and the
        // effect width were 640, the effect would be saved again.
        if (BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
            SClipResult clipResult = ClipResultHolder.getInstance().getClipResult();
            if (clipResult != null) {
                int correctWidth = AppUtils.clampAnimationWidth(activity, clipResult.width);
                if (BaseEditActivity.currentParams.width != correctWidth) {
                    BaseEditActivity.currentParams.contentUri = null;
                }
            }
        }
        // A matching effect found by the activity replaces currentParams, so that effect's
        // contentUri decides between sharing and saving.
        ClipEffect newParams = activity.findMatchingEffect(BaseEditActivity.currentParams);
        if (newParams != null) {
            BaseEditActivity.currentParams = newParams;
        }
        if (BaseEditActivity.currentParams.contentUri != null) {
            activity.showShareDialog();
        } else {
            // initialized is set before the save starts, and SaveCallback clears it again.
            activity.initialized = true;
            EditActivity.startEffectSaver(activity, new SaveCallback(this));
        }
    }
}
