/*
 * Adds FLAG_KEEP_SCREEN_ON to the controller's activity window; it is posted from onStart when
 * analysis begins.
 */
package com.draratro.motionshot.record;

import android.view.WindowManager;

final class KeepScreenOnRunnable implements Runnable {
	private AnalyzeController owner;

	KeepScreenOnRunnable(AnalyzeController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
