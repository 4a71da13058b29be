package com.draratro.motionshot.gallery;

import android.app.AlertDialog;
import android.view.View;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.edit.ClipEffect;
import com.draratro.motionshot.edit.EffectType;
import com.draratro.motionshot.share.ShareManager;

/**
 * This class is listener for click of "share" button.<br>
 */
final class ShareClickListener implements View.OnClickListener {

	/**
	 * The activity to which this object belongs to.<br>
	 */
	private ImagePagerActivity activity;

	/**
	 * Constructor of this class.
	 * @param activity The activity to which this object belongs to.
	 */
	ShareClickListener(final ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// The returned index goes straight into imagePaths, so it must be within that array's
		// bounds.
		int index = activity.pager.getCurrentItem();
		String path = activity.imagePaths[index];

		// Delete UNDER duplicated prefix, if it is. ("file:///mnt/...")
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}

		ClipEffect effect = new ClipEffect();
		// Only the lowercase ".gif" suffix counts, so ".GIF" is shared as NORMAL.
		if (path.endsWith(".gif")) {
			effect.type = EffectType.ANIMATION;
		} else {
			effect.type = EffectType.NORMAL;
		}
		effect.contentUri = AppUtils.findImageUri(activity, path);

		// If the path has no media URI, the user gets a toast and no dialog is shown.
		if (effect.contentUri == null) {
			AppUtils.makeToast(activity, R.string.other_error_unknown);
		} else {
			effect.enabled = false;
			AlertDialog.Builder dialog = ShareManager.createShareDialog(activity, effect);
			dialog.setNeutralButton(R.string.close, null);
			AlertDialog alert = dialog.show();
			// This runs after show(), once the dialog's window exists.
			ShareManager.resizeDialog(activity, alert);
		}
	}
}
