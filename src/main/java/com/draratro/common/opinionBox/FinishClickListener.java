/*
 * Dialog button handler that writes the current answer as a draft into preferences, then closes
 * the activity; the button index is ignored.
 */
package com.draratro.common.opinionBox;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	private OpinionBoxActivity	activity;

	FinishClickListener(final OpinionBoxActivity caller) {
		this.activity = caller;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.persistDraft();
		this.activity.finish();
	}
}
