/*
 * Negative-button handler of the back dialog. It does nothing, so the dialog closes and analysis
 * continues.
 */
package com.draratro.motionshot.record;

import android.content.DialogInterface;

final class CancelDialogClickListener implements android.content.DialogInterface.OnClickListener {
	CancelDialogClickListener(AnalyzeController controller) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
