/*
 * Callback for the indexed save used when the effect is enabled. A saved URI goes, with the stored
 * package and activity, to startShareIntent, and any error id shows the same save error toast
 * instead of sharing.
 */
package com.draratro.motionshot.share;

import android.net.Uri;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.edit.SaveResultListener;

final class ShareSaveListener implements SaveResultListener {
    private ShareManager manager;
    private String packageName;
    private String activityName;

    ShareSaveListener(ShareManager manager, String packageName, String activityName) {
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
