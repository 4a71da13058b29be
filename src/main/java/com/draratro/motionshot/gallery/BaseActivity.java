package com.draratro.motionshot.gallery;

import android.app.Activity;

public abstract class BaseActivity extends Activity {
	/**
	 * Set when each activity instance is constructed, before onCreate runs.
	 */
	protected com.a.a.b.f imageLoader = com.a.a.b.f.a();
}
