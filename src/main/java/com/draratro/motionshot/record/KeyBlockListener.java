/*
 * Dialog key listener that reports every key event as handled, so no key reaches the dialog's
 * default key handling.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class KeyBlockListener implements DialogInterface.OnKeyListener {

    KeyBlockListener(RecordActivity activity) {
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
