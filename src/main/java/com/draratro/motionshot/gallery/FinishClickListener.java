/*
 * Click listener that finishes the ImageGridActivity it was built with; the grid attaches it to
 * its header.
 */
package com.draratro.motionshot.gallery;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	private ImageGridActivity activity;
	
	FinishClickListener(final ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.finish();
	}
}
