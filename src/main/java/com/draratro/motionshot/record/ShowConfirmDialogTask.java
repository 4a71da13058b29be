/*
 * Runnable that shows the record activity's confirm dialog when it runs.
 */
package com.draratro.motionshot.record;

final class ShowConfirmDialogTask implements Runnable {
	private RecordActivity activity;

	ShowConfirmDialogTask(RecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showConfirmDialog();
	}
}
