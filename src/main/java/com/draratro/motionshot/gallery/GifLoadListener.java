/*
 * Load callbacks for GifView, delivered through the view's Handler rather than on the loader
 * thread.
 */
package com.draratro.motionshot.gallery;

public interface GifLoadListener {
	public void onLoaded();
	public void onError();
}
