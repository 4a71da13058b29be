package com.draratro.common.opinionBox;

import android.widget.EditText;

import com.draratro.motionshot.R;

final class LoadCompleteTask implements Runnable {
	private QuestionLoader	loader;

  LoadCompleteTask(final QuestionLoader loader) {
		this.loader = loader;
	}

  @Override
	public final void run() {
		if (SendStatus.NOT_SEND == this.loader.activity.status) {
      // The stored draft fills only an empty answer, so a reload on resume keeps what was typed.
      if (0 == ((EditText) this.loader.activity.findViewById(R.id.obEditTextAnswerBody)).length()) {
        this.loader.activity.restoreDraftFromPrefs();
      }
		} else {
      this.loader.activity.showResultToast();
      this.loader.activity.finish();
		}
	}
}
