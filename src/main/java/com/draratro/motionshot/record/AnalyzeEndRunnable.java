/*
 * Runs on the controller's handler once analysis ends. It clears the analyzing label and icon,
 * passes the result to the callback, and schedules HideProgressRunnable to release and hide the
 * progress view one second later.
 */
package com.draratro.motionshot.record;

import android.view.View;

import com.draratro.motionshot.engine.SClipResult;

final class AnalyzeEndRunnable implements Runnable {
	private SClipResult result;
	final AnalyzeController owner;

	AnalyzeEndRunnable(AnalyzeController owner, SClipResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public final void run() {
		owner.handler.postDelayed(new HideProgressRunnable(this), 1000);

		owner.stateText.setText("");
		owner.analyzeIcon.stopAnimation();
		owner.analyzeIcon.setVisibility(View.INVISIBLE);
		owner.recordingImage.setVisibility(View.INVISIBLE);

		owner.listener.onResult(result);
	}
}
