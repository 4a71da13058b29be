/*
 * Dialog key listener that swallows the search key and leaves every other key to the dialog's
 * default handling.
 */
package com.draratro.motionshot.Util;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlocker implements DialogInterface.OnKeyListener {
    SearchKeyBlocker(FullscreenAlertBuilder aDispatcher) {
    }

    @Override
    public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
