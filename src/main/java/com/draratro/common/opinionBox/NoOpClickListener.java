/*
 * Button handler that does nothing, so the dialog closes and the activity stays open.
 */
package com.draratro.common.opinionBox;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	NoOpClickListener(final OpinionBoxActivity caller) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
