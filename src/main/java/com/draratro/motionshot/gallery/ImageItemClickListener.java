/*
 * Handles taps on grid items. In video mode it starts VideoImportActivity with the tapped item's
 * URI as a string extra. Otherwise it starts ImagePagerActivity for a result, with all image paths
 * and the tapped position.
 */
package com.draratro.motionshot.gallery;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.draratro.motionshot.video.VideoImportActivity;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
	private ImageGridActivity activity;
	
	ImageItemClickListener(final ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (activity.mode.equals("video")) {
			// position indexes uris directly, so mediaSource.uris must be in the same order as the
			// grid's items.
			Uri uri = activity.mediaSource.uris[position];
			Intent videoIntent = new Intent(activity, VideoImportActivity.class);
			videoIntent.setAction(Intent.ACTION_VIEW);
			videoIntent.putExtra("uri", uri.toString());
			activity.startActivity(videoIntent);
		} else {
			// startImagePagerActivity
			final Intent imagePagerIntent = new Intent(activity, ImagePagerActivity.class);
			imagePagerIntent.putExtra(ImagePagerActivity.KEY_IMAGE_PATHS, activity.imagePaths);
			imagePagerIntent.putExtra(ImagePagerActivity.KEY_IMAGE_POSITION, position);
			activity.startActivityForResult(imagePagerIntent, ImagePagerActivity.REQUEST_CODE_SHOW);
		}
	}
}
