/*
 * Posted 400 ms after a cancel. It tells the analyze callback to reset.
 */
package com.draratro.motionshot.record;

final class CancelRunnable implements Runnable {
	private AnalyzeController owner;

	CancelRunnable(AnalyzeController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.listener.onReset();
	}
}
