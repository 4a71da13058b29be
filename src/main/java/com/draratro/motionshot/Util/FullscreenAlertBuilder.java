/*
 * Alert dialog builder whose show() blocks the search key and makes the shown dialog's window
 * fullscreen.
 */
package com.draratro.motionshot.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

public final class FullscreenAlertBuilder extends AlertDialog.Builder {
    public FullscreenAlertBuilder(Context aContext) {
        super(aContext);
    }

    @Override
    public final AlertDialog show() {
        // Search キーを無効にする
        setOnKeyListener(new SearchKeyBlocker(this));

        // The fullscreen flag is set after super.show because the dialog and its window exist only
        // once the builder has created them.
        AlertDialog dialog = super.show();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
}
