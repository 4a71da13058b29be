/*
 * Receives the result of an unlock check. Only when the result differs from the activity's current
 * flag does it store the new value, save it, reapply effects with null and show or hide the effect
 * buttons. In every case it then posts UnlockRefreshRunnable to release the billing manager.
 */
package com.draratro.motionshot.edit;

import android.view.View;

import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.unlock.UnlockCallback;

/**
 * Listener for in-app purchase results
 *
 */
final class UnlockResultListener implements UnlockCallback {
    final EditActivity activity;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    UnlockResultListener(EditActivity ef_activity) {
        activity = ef_activity;
    }

    @Override
    public void onUnlockChecked(final boolean isUnlocked) {
        String str = "onResult: " + isUnlocked;

        if (isUnlocked != activity.isEffectAnimationUnlocked) {
            activity.isEffectAnimationUnlocked = isUnlocked;
            EditActivity.saveEffectAnimationUnlocked(activity, activity.isEffectAnimationUnlocked);
            activity.applyEffect(null);
            // The buttons are hidden only when animation is locked and billing is not supported in
            // the country. Being unlocked, or being locked in a supported country, shows them.
            if (!activity.isEffectAnimationUnlocked && !AppUtils.isBillingSupportedCountry(activity)) {
                activity.setEffectButtonsVisibility(View.GONE);
            } else {
                activity.setEffectButtonsVisibility(View.VISIBLE);
            }
        }
        // Posting defers the unbind until this callback has returned.
        activity.handler.post(new UnlockRefreshRunnable(this));

    }
}
