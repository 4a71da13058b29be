/*
 * Receives the outcome of an effect save started by SaveClickListener. A cancelled save shows a
 * toast and resumes the preview for animated effects. Any other result code shows a
 * non-cancellable error dialog whose OK button goes to ErrorDialogListener. A successful save
 * records the content URI on the current effect, adds it to effectParams and shows a toast chosen
 * by MIME type; one second later ShowSavedRunnable cancels that toast and opens the share dialog.
 * Both callbacks clear the activity's engine and initialized flag.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.net.Uri;
import android.widget.Toast;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * Callback for saving result
 *
 */
final class SaveCallback implements SaveResultListener {
    /**
     * Kept so that ShowSavedRunnable can cancel the toast before the share dialog opens.
     */
    Toast toast;

    /**
     * Package-visible so that ErrorDialogListener and ShowSavedRunnable can reach the activity
     * through this callback.
     */
    final SaveClickListener listener;


    /**
     * Constructor
     *
     * @param ef_listener owner
     */
    SaveCallback(SaveClickListener ef_listener) {
        listener = ef_listener;
    }

    @Override
    public void onResult(int resultCode) {
        // Every code other than CANCELLED is treated as an error.
        if (resultCode == SaveResultCode.CANCELLED) {
            AppUtils.makeToastWithGravity(listener.activity, R.string.edit_save_canceled_message, true);
            listener.activity.initialized = false;
            // After a cancelled save, animated effects resume their preview.
            if (ClipEffect.isAnimated(BaseEditActivity.currentParams.type)) {
                listener.activity.scheduleResume();
            }
        } else {
            AlertDialog.Builder builder = new FullscreenAlertBuilder(listener.activity)
                    .setTitle(listener.activity.getResources().getText(R.string.edit_save_error_title))
                    .setMessage(listener.activity.getResources().getText(R.string.edit_save_error_message))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new ErrorDialogListener(this));
            // The error dialog is skipped while the activity is finishing.
            if (!listener.activity.isFinishing()) {
                builder.show();
            }

        }
        listener.activity.engine = null;
        listener.activity.initialized = false;
    }

    @Override
    public void onSaved(final Uri path, final String mimetype) {
        listener.activity.engine = null;
        listener.activity.initialized = false;

        // With contentUri set, a later save click that ends with this effect as currentParams
        // opens the share dialog instead of saving again.
        BaseEditActivity.currentParams.contentUri = path;
        listener.activity.effectParams.add(BaseEditActivity.currentParams);
        // Only image/jpeg, in any letter case, gets the JPEG message; every other type gets the
        // GIF message.
        if (mimetype.equalsIgnoreCase("image/jpeg")) {
            toast = AppUtils.makeToastWithGravity(listener.activity, R.string.edit_saved_message_jpeg, true);
        } else {
            toast = AppUtils.makeToastWithGravity(listener.activity, R.string.edit_saved_message_gif, true);
        }

        listener.activity.handler.postDelayed(new ShowSavedRunnable(this), 1000L);

    }

}
