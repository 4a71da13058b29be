/*
 * Touch listener that reports every event as handled, so touches on the view it is set on go no
 * further.
 */
package com.draratro.motionshot.record;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
	ConsumeTouchListener(RecordActivity activity) {
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
