/*
 * Dialog key listener that finishes the given activity when the back key reaches the dialog.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

// アラートダイアログのバックキーダウン処理。
final class BackKeyFinisher implements DialogInterface.OnKeyListener {
    private Activity activity = null;

    BackKeyFinisher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.finish();
        }
        // Returning true for every key, not only back, consumes all key events, so the dialog's
        // own key handling never runs.
        return true;
    }
}
