/*
 * Callback for the size-limited save used when the effect is not enabled. On success it shares the
 * newly saved URI to the stored package and activity; on failure it shows a save error toast and
 * does not share.
 */
package com.draratro.motionshot.share;

import android.net.Uri;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.edit.SaveResultListener;

final class ShareSaveFallbackListener implements SaveResultListener {
    private ShareManager manager;
    private String packageName;
    private String activityName;

    ShareSaveFallbackListener(ShareManager manager, String packageName, String activityName) {
        this.manager = manager;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    @Override
    public final void onResult(int errorId) {
        AppUtils.makeToast(manager.activity, R.string.edit_save_error_title);
    }

    @Override
    public final void onSaved(Uri sourceUri, String logMessage) {
        manager.startShareIntent(packageName, activityName, sourceUri);
    }
}
