/*
 * Sizes the progress view's content to the image's aspect ratio at the content's current height,
 * then shows the view's bitmap and redraws.
 */
package com.draratro.motionshot.record;

import android.view.View;
import android.widget.RelativeLayout;

import com.draratro.motionshot.Util.AppUtils;

final class LayoutProgressRunnable implements Runnable {
	private AnalyzeProgressView view;

	LayoutProgressRunnable(AnalyzeProgressView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		int screenWidth = AppUtils.getScreenSize(view.getContext()).y;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		// Width that keeps the aspect ratio at the current height; a height of 1080 with a 640x480
		// image gives 1080/480*640 = 1440.
		int finalWidth = (int) ((double) view.contentView.getHeight() / view.imageHeight * view.imageWidth);

		if (finalWidth > screenWidth) {
			// Content wider than the bound gets equal negative margins that centre it; a bound of
			// 1080 and a width of 1440 give margins of -180.
			layoutParams.leftMargin = (screenWidth - finalWidth) / 2;
			layoutParams.rightMargin = (screenWidth - finalWidth) / 2;

			layoutParams.width = finalWidth;
		} else {
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
		}

		view.contentView.setLayoutParams(layoutParams);
		view.contentView.setVisibility(View.VISIBLE);

		view.progressImage.setImageBitmap(view.bitmap);
		view.invalidate();
	}
}
