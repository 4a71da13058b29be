/*
 * GifLoadThread posts this to the view's Handler when both GIF and bitmap decoding fail; it calls
 * onError if a listener was given.
 */
package com.draratro.motionshot.gallery;

final class GifLoadFailRunnable implements Runnable {
	private GifLoadThread thread;
	
	GifLoadFailRunnable(final GifLoadThread thread) {
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (null != thread.listener) {
			thread.listener.onError();
		}
	}
}
