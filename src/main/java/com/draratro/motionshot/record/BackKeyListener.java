/*
 * Key listener for a dialog: the back key finishes the record activity. It returns true for every
 * key, so the dialog processes no key itself.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	private RecordActivity activity;

	BackKeyListener(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int which, KeyEvent event) {
		if (which == KeyEvent.KEYCODE_BACK) {
			activity.finish();
		}
		return true;
	}
}
