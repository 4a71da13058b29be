/*
 * Checks for a newer app version off the main thread and, when one exists and the caller asked for
 * it, shows a dialog offering the store. doInBackground runs VersionChecker and returns its
 * boolean. onPostExecute then runs on the UI thread, where the dialog can be built. The positive
 * button opens the store through OpenStoreClickListener, and the negative one cancels.
 */
package com.draratro.motionshot.task;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

public final class UpdateCheckTask extends AsyncTask {
    /**
     * Package-visible so that OpenStoreClickListener can reach it for the package name and the
     * market call.
     */
    Context context = null;
    /**
     * With false, the check still runs and may store country lists, but no dialog appears.
     */
    private boolean showDialog = false;

    public UpdateCheckTask(Context aContext, boolean aShowDialogFlag) {
        this.context = aContext;
        this.showDialog = aShowDialogFlag;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        VersionChecker versionChecker = new VersionChecker(this.context);
        return versionChecker.isUpdateAvailable();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on doInBackground returning the Boolean from isUpdateAvailable.
        boolean displayFlag = (Boolean) (result);
        if (displayFlag && showDialog) {
            AlertDialog.Builder alertDialogBuilder = new FullscreenAlertBuilder(context);
            // setCancelable(false) means back or a touch outside won't close the dialog; only its
            // two buttons do.
            alertDialogBuilder
                    .setMessage(context.getResources().getText(R.string.update_message))
                    .setCancelable(false)
                    .setTitle(context.getResources().getText(R.string.update_title))
                    .setPositiveButton(context.getResources().getText(R.string.update_submit),
                            new OpenStoreClickListener(this))
                    .setNegativeButton(context.getResources().getText(R.string.update_cancel),
                            new CancelClickListener(this));
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

}
