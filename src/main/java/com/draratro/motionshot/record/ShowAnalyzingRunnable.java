/*
 * Posted by startAnalyze to make the analyzing icon visible and set the state label to the
 * analyzing text.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.R;

final class ShowAnalyzingRunnable implements Runnable {
	private AnalyzeController owner;

	ShowAnalyzingRunnable(AnalyzeController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.analyzeIcon.setVisibility(View.VISIBLE);
		owner.stateText.setText(R.string.record_analyzing);
	}
}
