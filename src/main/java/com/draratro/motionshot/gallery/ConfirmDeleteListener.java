package com.draratro.motionshot.gallery;

import android.content.DialogInterface;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

/**
 * Listener for click of "OK" button in delete confirm dialog.<br>
 */
final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	/**
	 * The path of amination to be deleted.<br>
	 */
	private String path;

	/**
	 * The DeleteClickListener which activated this listener.<br>
	 */
	private DeleteClickListener owner;

	/**
	 * @param owner the DeleteClickListener which generated this.
	 * @param path the path of amination to be deleted.
	 */
	ConfirmDeleteListener(final DeleteClickListener owner, final String path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {

		// If deletion fails, nothing further happens and the pager stays open. On success,
		// setResult must come before finish() so the caller receives RESULT_REFRESH_LIST.
		if (owner.activity.deleteImage(path)) {
			// Notify user that the file was deleted
			AppUtils.makeToast(owner.activity, R.string.gallery_deleted_file);

			// Notify parent activity that delete operation is executed
			owner.activity.setResult(ImagePagerActivity.RESULT_REFRESH_LIST);

			// Exit from activity
			owner.activity.finish();
		}
	}
}
