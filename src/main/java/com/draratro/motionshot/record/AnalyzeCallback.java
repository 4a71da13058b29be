package com.draratro.motionshot.record;

import com.draratro.motionshot.engine.SClipResult;

/**
 * Receives the end of an analysis, either as a result or as a reset.
 */
public interface AnalyzeCallback {
	/**
	 * Called when analyze process is finished
	 */
	void onResult(SClipResult result);

	/**
	 * Called when analyze process is canceled
	 */
	void onReset();
}
