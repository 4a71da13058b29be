package com.draratro.motionshot.gallery;

import android.view.MotionEvent;
import android.view.View;

/**
 * Toggles the visibility of the "actionBar" when the view is tapped briefly
 * without much horizontal movement.<br>
 */
final class TapToggleListener implements View.OnTouchListener {

	/**
	 * The screen coordinate X value when screen is touched.
	 */
	private float downX;

	/**
	 * The time when screen is touched.
	 */
	private long downTime;

	/**
	 * The activity to which this object belongs to.<br>
	 */
	private ImagePagerActivity activity;

	/**
	 * Constructor of this class.
	 * @param activity The activity to which this object belongs to.
	 */
	TapToggleListener(final ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Masking removes the pointer index bits, so multi-touch variants still match ACTION_DOWN
		// and ACTION_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			// Only horizontal movement counts. A touch down at x=100 and up at x=130 gives a
			// distance of 30, under the limit of 50.
			double moveSquaredDistance = (event.getX() - downX) * (event.getX() - downX);
			double moveDistance = Math.sqrt(moveSquaredDistance);
			final long CHECK_MAX_MILLI_SECOND  = 100L;
			final long CHECK_MAX_MOVE_DISTANCE = 50;
			// A tap must end within 100 ms and move less than 50 px. Slower or wider gestures,
			// such as a swipe, leave the bar unchanged.
			if (System.currentTimeMillis() - downTime < CHECK_MAX_MILLI_SECOND && moveDistance < CHECK_MAX_MOVE_DISTANCE) {
				if (activity.actionBar.getVisibility() == View.VISIBLE) {
					// INVISIBLE keeps the bar's layout space, so toggling does not shift the
					// content.
					activity.actionBar.setVisibility(View.INVISIBLE);
				} else {
					activity.actionBar.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
		// The event is never consumed, so the view's own touch handling still runs.
		return false;
	}
}
