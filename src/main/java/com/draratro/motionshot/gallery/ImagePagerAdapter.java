package com.draratro.motionshot.gallery;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;

/**
 * This class is used to load images into gallery viewpager.<br>
 */
final class ImagePagerAdapter extends PagerAdapter {
	/**
	 * The activity to which this object belongs to.<br>
	 */
	private ImagePagerActivity activity;

	/**
	 * Reference of LayoutInflater.<br>
	 */
	private LayoutInflater inflater;

	/**
	 * The string array of path to image.<br>
	 */
	private String[] paths;

	/**
	 * @param activity The activity to which this object belongs to.
	 * @param paths The string array of image path, which will be loaded.
	 */
	ImagePagerAdapter(final ImagePagerActivity activity, final String[] paths) {
		this.activity = activity;
		this.paths = paths;
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// The path must be non-null, because endsWith throws NullPointerException on null.
		String path = paths[position];
		View imageLayout;
		// Inflate item layout
		if (path.endsWith(".gif")) {
			imageLayout = inflater.inflate(R.layout.item_pager_gif, container, false);
			// Delete UNDER duplicated prefix, if it is. ("file:///mnt/...")
			if (path.startsWith("file://")) {
				// Only the GIF branch strips the prefix, since GifView takes a plain file path.
				// The imageLoader branch passes the path unchanged.
				path = path.substring("file://".length());
			}
			final ProgressBar progressBar = (ProgressBar)imageLayout.findViewById(R.id.loading);
			// The spinner is shown before loading starts. GifPagerCallback hides it on both
			// success and error.
			progressBar.setVisibility(View.VISIBLE);
			final GifView gifView = (GifView)imageLayout.findViewById(R.id.gifview);
			final TextView errorView = (TextView)imageLayout.findViewById(R.id.errorTextView);
			gifView.setPath(path);
			gifView.load(new GifPagerCallback(this, progressBar, errorView, gifView));
		} else {
			imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
			final ImageView imageView = (ImageView)imageLayout.findViewById(R.id.image);
			final ProgressBar progressBar = (ProgressBar)imageLayout.findViewById(R.id.loading);
			final TextView errorView = (TextView)imageLayout.findViewById(R.id.errorTextView);
			// ImagePagerCallback shows and hides the spinner, error text and image for this page.
			activity.imageLoader.displayImage(path, imageView, activity.displayOptions, new ImagePagerCallback(this, progressBar, errorView, imageView));
		}

		((ViewPager)container).addView(imageLayout, 0);
		// The page view itself is the key that isViewFromObject and destroyItem receive.
		return imageLayout;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		((ViewPager)container).removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// A match requires identity-based equality, because instantiateItem returns the page view
		// as its own key.
		return view.equals(object);
	}
}
