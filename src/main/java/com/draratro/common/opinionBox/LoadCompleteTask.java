package com.draratro.common.opinionBox;

final class LoadCompleteTask implements Runnable {
	private QuestionLoader	loader;

  LoadCompleteTask(final QuestionLoader loader) {
		this.loader = loader;
	}

  @Override
	public final void run() {
		if (SendStatus.NOT_SEND == this.loader.activity.status) {
      this.loader.activity.restoreDraftFromPrefs();
		} else {
      this.loader.activity.showResultToast();
      this.loader.activity.finish();
		}
	}
}
