/*
 * Full-screen pager over the image paths passed in by ImageGridActivity. It opens at the tapped
 * position or, after recreation, at the page saved in onSaveInstanceState. onCreate builds the
 * pager and title bar, then attaches listener classes for back, tap, share and delete. deleteImage
 * removes a file's media store row by its path. The two int codes are the contract with the grid:
 * the grid starts this screen with REQUEST_CODE_SHOW and restarts itself on RESULT_REFRESH_LIST.
 */
package com.draratro.motionshot.gallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draratro.motionshot.R;

import java.io.File;

public class ImagePagerActivity extends BaseActivity {
	/**
	 * 0x66 is 102; the grid passes it to startActivityForResult and checks it in onActivityResult.
	 */
	public static final int REQUEST_CODE_SHOW = 0x66;

	/** Result code requesting that the list of images be refreshed */
	public static final int RESULT_REFRESH_LIST = 0x65;

	/** 画像URIリスト */
	public static final String KEY_IMAGE_PATHS = "com.draratro.motionshot.gallery.images";

	/** 位置 */
	public static final String KEY_IMAGE_POSITION = "com.draratro.motionshot.gallery.image_position";

	/** 位置保存用*/
	protected static final String STATE_POSITION = "STATE_POSITION";

	String[] imagePaths;
	DisplayImageOptions displayOptions;
	ViewPager pager;
	RelativeLayout actionBar;

	/** Deletes the media store entry of an existing image file; returns whether a row was deleted. */
	boolean deleteImage(final String path) {
		// A path with no file on disk returns false without touching the media store.
		if (new File(path).exists()) {
			String[] projection = {"_id", "_data"};
			ContentResolver resolver = getContentResolver();
			// Matches rows whose _data column equals the path exactly; only the first match is
			// deleted.
			Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data = ?",
					new String[]{path}, null);
			try {
				if (cursor.getCount() != 0) {
					cursor.moveToFirst();
					// Builds the row's content URI by appending its _id as the last path segment,
					// and counts success as at least one deleted row.
					if (resolver.delete(ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(),
							cursor.getLong(cursor.getColumnIndex("_id"))).build(), null, null) > 0) {
						return true;
					}
				}
			} finally {
				// Runs on every exit from the try, including the early return true.
				cursor.close();
			}
		}
		return false;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_pager);

		final Bundle bundle = getIntent().getExtras();
		imagePaths = bundle.getStringArray(KEY_IMAGE_PATHS);
		int pagerPosition = bundle.getInt(KEY_IMAGE_POSITION, 0);
		// A page saved during recreation overrides the intent's position, which otherwise defaults
		// to 0.
		if (null != savedInstanceState) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Resets each page's view before loading so it doesn't show a previous image. It caches on
		// disk only, uses EXACTLY scaling and fades images in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.indicator_analize_05).showImageOnFail(R.drawable.indicator_analize_06).resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, imagePaths));
		pager.setCurrentItem(pagerPosition);
		
		// タイトル
		final TextView tv = (TextView) findViewById(R.id.TextViewCommonTitle);
		tv.setText(R.string.gallery_title);
		actionBar = (RelativeLayout) findViewById(R.id.frameLayoutCommonActionBar);
		actionBar.setBackgroundResource(R.color.actionbar_trans);

		// back button
		findViewById(R.id.linearLayoutCommonMenuHeader).setOnClickListener(new FinishOnClickListener(this));

		findViewById(R.id.pager).setOnTouchListener(new TapToggleListener(this));

		ImageView share = (ImageView) findViewById(R.id.imageViewCommonShare);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new ShareClickListener(this));
		
		ImageView delete = (ImageView) findViewById(R.id.imageViewCommonDelete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new DeleteClickListener(this));
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back into pagerPosition when the activity is recreated.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}
}
