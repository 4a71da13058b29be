/*
 * Background job that fetches the question, parses it only if the fetch left status at NOT_SEND,
 * then hands completion back to the UI thread.
 */
package com.draratro.common.opinionBox;

final class QuestionLoader implements Runnable {
	final OpinionBoxActivity	activity;

	QuestionLoader(final OpinionBoxActivity caller) {
		this.activity = caller;
	}

	@Override
	public final void run() {
		final String responseText = this.activity.postForResponse();
		if (SendStatus.NOT_SEND == this.activity.status) {
			this.activity.parseQuestion(responseText);
		}
		this.activity.handler.post(new LoadCompleteTask(this));
	}
}
