package com.draratro.motionshot.gallery;

import android.widget.ImageView;

import com.a.a.b.a.a_2;
import com.a.a.b.a.d;

/**
 * This class is used to notify view update after loading thumbnail.<br>
 */
final class ThumbnailLoadListener implements d {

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
	public void a() {
	}

	@Override
	public void a(final a_2 reason) {
	}

	@Override
	public void b() {
		// The cell keeps CENTER until this runs, then crops the loaded thumbnail to fill the cell.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
