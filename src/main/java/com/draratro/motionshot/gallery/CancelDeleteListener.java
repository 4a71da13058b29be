package com.draratro.motionshot.gallery;

import android.content.DialogInterface;

/**
 * Listener for click of "cancel" button in delete confirm dialog.<br>
 */
final class CancelDeleteListener implements DialogInterface.OnClickListener {
	/**
	 * Constructor.
	 * @param owner the DeleteClickListener which activates this listener.
	 */
	CancelDeleteListener(final DeleteClickListener owner) {
	}

	/**
	 * No file was touched before confirmation, so there is nothing to undo here.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int whichButton) {
		// Don't have to do anything.
	}
}
