package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.motionshot.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * This class is used to notify ImagePagerUI while image loading of ImagePagerActivity.<br>
 */
final class ImagePagerCallback extends SimpleImageLoadingListener {

	/**
	 * The object to manage progress of loading image.<br>
	 */
	private ProgressBar progressBar;

	/**
	 * The object to display error UI.<br>
	 */
	private TextView errorView;

	/**
	 * The object to display the image.<br>
	 */
	private ImageView imageView;

	/**
	 * @param adapter the ImagePagerAdapter
	 * @param progressBar indicate loading progress
	 * @param errorView notify error to user
	 * @param imageView display image
	 */
	ImagePagerCallback(final ImagePagerAdapter adapter, final ProgressBar progressBar, final TextView errorView, final ImageView imageView) {
		this.progressBar = progressBar;
		this.errorView = errorView;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(final String imageUri, final View view) {
		// The spinner is hidden again by onLoadingComplete or onLoadingFailed.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(final String imageUri, final View view, final FailReason reason) {
		switch (reason.getType()) {
		case IO_ERROR:
			errorView.setText(R.string.gallery_io_error);
			break;
		case DECODING_ERROR:
			errorView.setText(R.string.gallery_decoding_error);
			break;
		case NETWORK_DENIED:
			errorView.setText(R.string.gallery_network_error);
			break;
		case OUT_OF_MEMORY:
			errorView.setText(R.string.gallery_out_of_memory_error);
			break;
		case UNKNOWN:
			errorView.setText(R.string.other_error_unknown);
			break;
		default:
			break;
		}
		// In every error case the spinner and image are hidden and the error text is shown.
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
	}
}
