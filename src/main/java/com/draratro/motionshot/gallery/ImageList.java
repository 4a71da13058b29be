package com.draratro.motionshot.gallery;

import android.net.Uri;

/**
 * Store source image list.<br>
 */
public final class ImageList {
	/**
	 * Paths to source images.<br>
	 */
	public String[] paths;

	/**
	 * Uris to source images.<br>
	 */
	public Uri[] uris;

	/**
	 * Public constructor of this class.
	 * @param paths string array for the source paths.
	 * @param uris uri array for the source images.
	 */
	public ImageList(final String[] paths, final Uri[] uris) {
		// The arrays are kept by reference. The grid reads uris at the same position as paths, so
		// both must stay index-aligned.
		this.paths = paths;
		this.uris = uris;
	}
}
