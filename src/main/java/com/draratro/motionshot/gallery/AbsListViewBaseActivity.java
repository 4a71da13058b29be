package com.draratro.motionshot.gallery;

import android.widget.AbsListView;

/**
 * Base of the activities that show their content in a list or grid.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {
	protected AbsListView listView;
}
