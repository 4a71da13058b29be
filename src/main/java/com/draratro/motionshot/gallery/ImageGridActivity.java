/*
 * Grid of thumbnails that lists videos when the intent's "mode" extra is "video" and images
 * otherwise. onCreate sets up the grid, the shared image loader, the display options and the click
 * listeners. onResume reloads the path list, sets a fresh ImageGridAdapter and scrolls back to the
 * position onPause saved. When the pager returns RESULT_REFRESH_LIST, a RestartGridRunnable
 * finishes this activity and starts a new one.
 */
package com.draratro.motionshot.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

public class ImageGridActivity extends AbsListViewBaseActivity {

	String[] imagePaths;
	ImageList mediaSource;
	String mode = "";
	DisplayImageOptions displayOptions;

	private Handler handler;
	private ImageLoaderConfiguration loaderConfig;
	private ImageGridAdapter adapter;
	private int scrollPosition = 0;

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ImagePagerActivity.REQUEST_CODE_SHOW
				&& resultCode == ImagePagerActivity.RESULT_REFRESH_LIST) {
			// Posting defers the finish and restart to a later pass of the main loop, after
			// onActivityResult has returned.
			handler.post(new RestartGridRunnable(this));
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.enableFullscreen(this);
		setContentView(R.layout.activity_image_grid);

		handler = new Handler();

		Bundle extras = getIntent().getExtras();
		// With no extras, mode stays "" and the image branch is used.
		if (extras != null) {
			mode = extras.getString("mode");
		}

		listView = (GridView) findViewById(R.id.gridview);
		loaderConfig = new ImageLoaderConfiguration.Builder(this).threadPoolSize(10).build();
		imageLoader.init(loaderConfig);

		// Sets a loading placeholder and a broken-image drawable for empty or failed loads. It
		// also turns on memory and disk caching and decodes as RGB_565, which uses 2 bytes per
		// pixel instead of 4.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.gallely_loading).showImageForEmptyUri(R.drawable.gallery_broken).showImageOnFail(R.drawable.gallery_broken).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		listView.setOnItemClickListener(new ImageItemClickListener(this));

		findViewById(R.id.linearLayoutCommonMenuHeader).setOnClickListener(new FinishClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != listView) {
			// Saved so that onResume's setSelection returns to the same row after the adapter is
			// replaced.
			scrollPosition = listView.getFirstVisiblePosition();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		TextView tv = (TextView) findViewById(R.id.TextViewCommonTitle);
		// The video branch stores mediaSource because the click listener reads its uris by
		// position; the image branch leaves mediaSource untouched.
		if (mode.equals("video")) {
			tv.setText(R.string.gallery_title_video);
			mediaSource = AppUtils.getVideoEntries(this);
			imagePaths = mediaSource.paths;
		} else {
			tv.setText(R.string.gallery_title);
			imagePaths = AppUtils.listImageFiles(this, true);
		}

		adapter = new ImageGridAdapter(this);
		listView.setAdapter(adapter);
		listView.setSelection(scrollPosition);
	}
}
