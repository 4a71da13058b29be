package com.draratro.motionshot.gallery;

import android.view.View;

/**
 * This class is listener for click of "finish" button.<br>
 */
final class FinishOnClickListener implements View.OnClickListener {

	/**
	 * The activity to which this object belongs to.<br>
	 */
	private ImagePagerActivity activity;

	/**
	 * Constructor of this class.
	 * @param activity The activity to which this object belongs to.
	 */
	FinishOnClickListener(final ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		// This only finishes the activity. No result code is set here, unlike the confirmed
		// delete, which sets 101.
		activity.finish();
	}
}
