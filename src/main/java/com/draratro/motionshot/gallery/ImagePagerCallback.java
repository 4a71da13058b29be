package com.draratro.motionshot.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.b.a.a_2;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;

/**
 * This class is used to notify ImagePagerUI while image loading of ImagePagerActivity.<br>
 */
final class ImagePagerCallback extends AppUtils {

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
	public void onLoadStart() {
		// The spinner is hidden again by onLoadComplete or onLoadError.
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadError(final a_2 reason) {
		// Fail types start at 1, so 1 reads slot 0. A value outside 1 to 5 throws
		// ArrayIndexOutOfBoundsException.
		switch (ErrorTypeMap.ordinalMap[reason.a() - 1]) {
		case 1:
			errorView.setText(R.string.gallery_io_error);
			break;
		case 2:
			errorView.setText(R.string.gallery_decoding_error);
			break;
		case 3:
			errorView.setText(R.string.gallery_network_error);
			break;
		case 4:
			errorView.setText(R.string.gallery_out_of_memory_error);
			break;
		case 5:
			errorView.setText(R.string.other_error_unknown);
			break;
		// A slot left at 0 lands here and keeps the previous error text. The views below are still
		// switched.
		default:
			break;
		}
		// In every error case the spinner and image are hidden and the error text is shown.
		progressBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadComplete() {
		progressBar.setVisibility(View.GONE);
	}
}
