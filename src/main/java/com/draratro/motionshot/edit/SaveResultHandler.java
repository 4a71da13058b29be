/*
 * Turns an export outcome into UI. A cancel shows a toast and schedules a resume. Any other code
 * shows a non-cancelable error dialog unless the activity is finishing. Success stores the URI on
 * the current params, adds them to the activity's effect list and posts the return to the caller.
 * Every path clears the activity's engine and initialized flag, undoing the initialized = true set
 * before the task started.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.net.Uri;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * Handles the export outcome that SportsSaveClickListener started.
 */
final class SaveResultHandler implements SaveResultListener {
    final SportsSaveClickListener owner;

    SaveResultHandler(SportsSaveClickListener saveClickListener) {
        this.owner = saveClickListener;
    }

    @Override
    public final void onResult(int resultCode) {
        if (resultCode == SaveResultCode.CANCELLED) {
            AppUtils.makeToastWithGravity(this.owner.activity, R.string.edit_save_canceled_message, true);
            this.owner.activity.scheduleResume();
            this.owner.activity.initialized = false;
            if (BaseEditActivity.currentParams.type == EffectType.ANIMATION) {
                this.owner.activity.scheduleResume();
            }
        } else {
            AlertDialog.Builder builder = new FullscreenAlertBuilder(this.owner.activity).setTitle(this.owner.activity.getResources().getText(R.string.edit_save_error_title)).setMessage(this.owner.activity.getResources().getText(R.string.edit_save_error_message)).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
            builder.setPositiveButton(R.string.ok, new ErrorDialogClickListener(this));
            // On a finishing activity no dialog appears, so its OK handler and the resume it may
            // trigger never run.
            if (!this.owner.activity.isFinishing()) {
                builder.show();
            }
        }
        this.owner.activity.engine = null;
        this.owner.activity.initialized = false;
    }

    @Override
    public final void onSaved(Uri uri, String mimeType) {
        this.owner.activity.engine = null;
        this.owner.activity.initialized = false;
        // SportsSaveClickListener returns a params' contentUri directly when it is set, so later
        // saves of these params skip the export.
        BaseEditActivity.currentParams.contentUri = uri;
        this.owner.activity.effectParams.add(BaseEditActivity.currentParams);
        if (mimeType.equalsIgnoreCase("image/jpeg")) {
        }
        // Handing back the result is posted with a 1 ms delay instead of running inside this
        // callback.
        this.owner.activity.handler.postDelayed(new ReturnUriRunnable(this, uri), 1);
    }
}
