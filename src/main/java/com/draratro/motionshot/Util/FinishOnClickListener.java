/*
 * Dialog button listener that finishes the given activity for any button, since the button index
 * is ignored.
 */
package com.draratro.motionshot.Util;

import android.app.Activity;
import android.content.DialogInterface;

// アクティビティ終了用のダイアログボタン
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private Activity activity = null;

    FinishOnClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        this.activity.finish();
    }
}
