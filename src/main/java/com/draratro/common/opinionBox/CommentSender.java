/*
 * Thread body that runs the activity's blocking comment upload off the UI thread.
 */
package com.draratro.common.opinionBox;

final class CommentSender implements Runnable {
	private OpinionBoxActivity	activity;

	CommentSender(final OpinionBoxActivity caller) {
		this.activity = caller;
	}

	@Override
	public final void run() {
		this.activity.sendComment();
	}
}
