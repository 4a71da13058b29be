/*
 * GifLoadThread posts this to the view's Handler after a GIF or still bitmap loads; it calls
 * onLoaded if a listener was given.
 */
package com.draratro.motionshot.gallery;

final class GifLoadSuccessRunnable implements Runnable {
	private GifLoadThread thread;
	
	GifLoadSuccessRunnable(final GifLoadThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (null != thread.listener) {
			thread.listener.onLoaded();
		}
	}
}
