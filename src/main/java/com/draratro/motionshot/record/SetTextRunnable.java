package com.draratro.motionshot.record;

/**
 * Loads the frame named by text into the view, then redraws it.
 */
final class SetTextRunnable implements Runnable {
	private String text;
	private AnalyzeProgressView view;

	SetTextRunnable(AnalyzeProgressView view, String text) {
		this.view = view;
		this.text = text;
	}

	@Override
	public final void run() {
		view.loadFrame(text);
		view.invalidate();
	}
}
