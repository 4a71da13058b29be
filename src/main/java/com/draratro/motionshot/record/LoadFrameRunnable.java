package com.draratro.motionshot.record;

/**
 * Loads the frame file at path into the view, then redraws it.
 */
final class LoadFrameRunnable implements Runnable {
	private String path;
	private AnalyzeProgressView view;

	LoadFrameRunnable(AnalyzeProgressView view, String path) {
		this.view = view;
		this.path = path;
	}

	@Override
	public final void run() {
		view.loadFrame(path);
		view.invalidate();
	}
}
