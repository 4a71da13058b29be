/*
 * Positive-button handler of the controller's back dialog. It cancels the analyzer if one exists,
 * and does nothing before startAnalyze has created one.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class CancelAnalyzeClickListener implements android.content.DialogInterface.OnClickListener {
	private AnalyzeController owner;

	CancelAnalyzeClickListener(AnalyzeController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (owner.analyzer != null) {
			owner.analyzer.cancelAnalyze();
		}
	}
}
