package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * This class is used to notify view update after loading thumbnail.<br>
 */
final class ThumbnailLoadListener extends SimpleImageLoadingListener {

	/**
	 * The imageview to display thumbnail.<br>
	 */
	private ImageView imageView;

	/**
	 * Constructor of this class.
	 * @param adapter the ImageGridAdapter to which this object belongs to.
	 * @param imageView the imageview to display thumbnail.
	 */
	ThumbnailLoadListener(final ImageGridAdapter adapter, final ImageView imageView) {
		// The adapter argument is not kept.
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(final String imageUri, final View view) {
	}

	@Override
	public void onLoadingFailed(final String imageUri, final View view, final FailReason reason) {
	}

	@Override
	public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
		// The cell keeps CENTER until this runs, then crops the loaded thumbnail to fill the cell.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
