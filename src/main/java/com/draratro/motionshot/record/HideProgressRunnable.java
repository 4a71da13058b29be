/*
 * Runs one second after analysis ends. It releases the controller's progress view, then hides it.
 */
package com.draratro.motionshot.record;

final class HideProgressRunnable implements Runnable {
	private AnalyzeEndRunnable owner;

	HideProgressRunnable(AnalyzeEndRunnable owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.owner.progressView.release();
		owner.owner.progressView.hide();
	}
}
