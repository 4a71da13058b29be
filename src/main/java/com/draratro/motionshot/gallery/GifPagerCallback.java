package com.draratro.motionshot.gallery;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;

/**
 * This class is used to notify imagepager UI update after the loading of GIF view.<br>
 */
final class GifPagerCallback implements GifLoadListener {

	/**
	 * The object to manage progress of loading GIF.<br>
	 */
	private ProgressBar progressBar;

	/**
	 * The object to display error UI.<br>
	 */
	private TextView errorView;

	/**
	 * The object to display GIF.<br>
	 */
	private GifView gifView;

	/**
	 * Constructor of this class.
	 * @param adapter the ImagePagerAdapter
	 * @param progressBar indicate loading progress
	 * @param errorView notify error to user
	 * @param gifView display GIF
	 */
	GifPagerCallback(final ImagePagerAdapter adapter, final ProgressBar progressBar, final TextView errorView, final GifView gifView) {
		// The adapter argument is not kept.
		this.progressBar = progressBar;
		this.errorView = errorView;
		this.gifView = gifView;
	}

	@Override
	public void onLoaded() {
		// Only the spinner is hidden, and the GifView stays visible for the animation.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
		// Every GIF failure is reported as a decoding error, whatever the cause. GONE frees the
		// GifView's space for the error text.
		errorView.setText(R.string.gallery_decoding_error);
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		gifView.setVisibility(View.GONE);

	}
}
