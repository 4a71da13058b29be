/*
 * Dialog button handler that deletes the stored draft from preferences, then closes the activity;
 * the dialog and button index are ignored.
 */
package com.draratro.common.opinionBox;

import android.content.DialogInterface;

final class DiscardClickListener implements DialogInterface.OnClickListener {
	private OpinionBoxActivity	activity;

	DiscardClickListener(final OpinionBoxActivity caller) {
		this.activity = caller;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.discardDraft();
		this.activity.finish();
	}
}
