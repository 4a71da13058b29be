package com.draratro.motionshot.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;

/**
 * This class is listener for click of "delete" button.<br>
 */
final class DeleteClickListener implements View.OnClickListener {

	/**
	 * The activity to which this object belongs to.<br>
	 */
	final ImagePagerActivity activity;

	/**
	 * Constructor of this class.
	 * @param activity The activity to which this object belongs to.
	 */
	DeleteClickListener(final ImagePagerActivity activity) {
		// Package-visible so ConfirmDeleteListener can reach the activity through its owner.
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final int index = activity.pager.getCurrentItem();
		String path = activity.imagePaths[index];

		// Delete UNDER duplicated prefix, if it is. ("file:///mnt/...")
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}

		// Nothing is deleted at this point. The file is removed only from the positive button. The
		// negative button or cancelling leaves it in place.
		AlertDialog.Builder builder = new FullscreenAlertBuilder(activity);
		builder.setTitle(R.string.gallery_confirm_delete_file_title)
			.setMessage(R.string.gallery_confirm_delete_file_description)
			.setPositiveButton(android.R.string.yes, new ConfirmDeleteListener(this, path))
			.setNegativeButton(android.R.string.no, new CancelDeleteListener(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(true).show();
	}
}
