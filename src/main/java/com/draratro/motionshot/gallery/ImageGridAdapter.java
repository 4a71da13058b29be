package com.draratro.motionshot.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.motionshot.R;

/**
 * This class is used to provide views for the grid list of Gallery function.<br>
 */
public final class ImageGridAdapter extends BaseAdapter {

	/**
	 * The activity for grid image display.<br>
	 */
	private ImageGridActivity activity;

	/**
	 * Public constructor of this class.
	 * @param activity the ImageGridActivity to which this adapter belongs to.
	 */
	public ImageGridAdapter(final ImageGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// One grid cell per imagePaths entry. A null entry means there is no cached thumbnail, and
		// that cell is built from mediaSource.uris at the same position.
		return activity.imagePaths.length;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		RelativeLayout view;
		ImageView imageView;

		// Create view
		if (convertView == null) {
			// A recycled cell keeps whatever state it had before, so every visible property below
			// is set again on each call.
			view = (RelativeLayout)activity.getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
		} else {
			view = (RelativeLayout)convertView;
		}

		// Get imageview to display image
		imageView = (ImageView)view.findViewById(R.id.imageViewGalleryItemGridImage);

		// Show or hide gif icon
		if (activity.imagePaths[position] != null && activity.imagePaths[position].endsWith(".gif")) {
			view.findViewById(R.id.imageViewGalleryItemGridGifIcon).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.imageViewGalleryItemGridGifIcon).setVisibility(View.GONE);
		}

		// This resets the scale type on every bind because a recycled cell may still have
		// CENTER_CROP from an earlier image.
		imageView.setScaleType(ImageView.ScaleType.CENTER);

		// Set image into imageView
		if (activity.imagePaths[position] == null) {
			// if thumb does not exist, create is directly.
			Uri uri = activity.mediaSource.uris[position];
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = false;                     //Disable Dithering mode
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			long imageId;

			// Convert URI into ID
			String path = uri.getPath();
			// The ID is the last path segment of the URI, so ".../media/42" gives 42. A
			// non-numeric segment makes Long.valueOf throw NumberFormatException.
			String idString = path.substring(path.lastIndexOf("/") + 1);
			imageId = Long.valueOf(idString).longValue();

			imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(),
					imageId, MediaStore.Video.Thumbnails.MINI_KIND, options));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			// The path branch loads asynchronously. The cell stays CENTER until
			// ThumbnailLoadListener switches it to CENTER_CROP.
			activity.imageLoader.displayImage(
					activity.imagePaths[position],
					imageView,
					activity.displayOptions,
					new ThumbnailLoadListener(this, imageView));
		}

		return view;
	}
}
