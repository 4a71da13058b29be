package com.draratro.motionshot.record;

/**
 * Posted work that opens the activity's confirm dialog when it runs.
 */
final class RecordActivityRunnable implements Runnable {
	private RecordActivity activity;

	RecordActivityRunnable(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showConfirmDialog();
	}
}
