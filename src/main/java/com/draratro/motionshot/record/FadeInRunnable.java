/*
 * Runs the activity's fade-out animation on its focus notification view.
 */
package com.draratro.motionshot.record;

import android.view.animation.AlphaAnimation;

final class FadeInRunnable implements Runnable {
	private RecordActivityCallback owner;

	FadeInRunnable(RecordActivityCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		AlphaAnimation animation = owner.activity.createFadeOut(owner.activity.mFocusNotification);
		owner.activity.mFocusNotification.startAnimation(animation);
	}
}
