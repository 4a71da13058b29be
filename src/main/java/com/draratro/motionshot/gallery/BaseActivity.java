/*
 * Activity base that gives each subclass the Universal Image Loader singleton as the protected
 * imageLoader field.
 */
package com.draratro.motionshot.gallery;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
