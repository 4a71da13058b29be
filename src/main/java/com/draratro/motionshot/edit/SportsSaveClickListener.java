/*
 * Handles the save button. It stops the draw view's timer and returns to the main screen. Then it
 * either hands back an already saved URI or starts a new export whose outcome goes to a
 * SaveResultHandler.
 */
package com.draratro.motionshot.edit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.engine.SClipResult;

final class SportsSaveClickListener implements View.OnClickListener {
    final SportsEditActivity activity;

    SportsSaveClickListener(SportsEditActivity sportsEditActivity) {
        this.activity = sportsEditActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawView.stopTimer();
        this.activity.setScreen(EditMode.MAIN);
        if (BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
            SClipResult clipResult = ClipResultHolder.getInstance().getClipResult();
            if (clipResult != null) {
                // For example, a 1920-wide clip clamped to 480, against params saved at 640, drops
                // the stored URI.
                int clampAnimationWidth = AppUtils.clampAnimationWidth(this.activity, clipResult.width);
                // A saved animation of another width can't be reused
                if (BaseEditActivity.currentParams.width != clampAnimationWidth) {
                    BaseEditActivity.currentParams.contentUri = null;
                }
            }
        }
        // A stored effect matching the current params, if one is found, replaces them, so its
        // contentUri decides the branch below.
        ClipEffect findMatchingEffect = this.activity.findMatchingEffect(BaseEditActivity.currentParams);
        if (findMatchingEffect != null) {
            BaseEditActivity.currentParams = findMatchingEffect;
        }
        // An existing URI goes back to the caller at once with RESULT_OK, and no new file is
        // written.
        if (BaseEditActivity.currentParams.contentUri != null) {
            Intent intent = new Intent();
            intent.setData(BaseEditActivity.currentParams.contentUri);
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
            return;
        }
        // Stays true while the task runs, and SaveResultHandler clears it on every outcome.
        this.activity.initialized = true;
        SportsEditActivity.startSaveTask(this.activity, new SaveResultHandler(this));
    }
}
