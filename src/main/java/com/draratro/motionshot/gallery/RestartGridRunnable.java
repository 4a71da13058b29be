package com.draratro.motionshot.gallery;

import android.content.Intent;

final class RestartGridRunnable implements Runnable {
	private ImageGridActivity activity;
	
	RestartGridRunnable(final ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// restart the ImageGridActivity so that it reloads all its content
		activity.finish();
		// The new instance rebuilds its lists from scratch. This runs from the Handler, after
		// onActivityResult has returned.
		activity.startActivity(new Intent(activity, ImageGridActivity.class));
	}
}
