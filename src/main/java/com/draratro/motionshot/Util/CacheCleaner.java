/*
 * Background thread that empties the external cache directory, except for a top-level splash.jpg.
 * It must be started through startCleaning, which stores the Context that run reads; the plain
 * start override throws. A cancelled flag is checked before each entry and during recursion.
 */
package com.draratro.motionshot.Util;

import android.content.Context;

import java.io.File;

/**
 * A thread to clean the cache directory, keeping the splash image.
 * 
 */
public final class CacheCleaner extends Thread {
	private Context context;
	private boolean cancelled = false;

	/**
	 * Deletes children depth-first before the directory itself and stops at the first failed
	 * delete, returning false.
	 */
	private boolean deleteRecursively(File dir) {
		if (cancelled)
			return false;

		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					if (cancelled)
						break;
					boolean success = deleteRecursively(new File(dir, children[i]));
					if (!success)
						return false;
				}
			}
		}
		return dir.delete();
	}

	public final void startCleaning(Context context) {
		this.context = context;
		super.start();
	}

	@Override
	public final void run() {
		File baseDir = StorageDirs.getExternalCacheDir(context);
		if (baseDir == null || !baseDir.isDirectory())
			return;

		String[] caches = baseDir.list();
		if (caches == null)
			return;

		for (int i = 0; i < caches.length; ++i) {
			if (cancelled)
				return;

			File targetFile = new File(baseDir, caches[i]);
			if (targetFile.getName().equals("splash.jpg"))
				continue;

			deleteRecursively(targetFile);
		}
	}

	@Override
	public final void start() {
		throw new IllegalArgumentException("use Thread.start(Context) method.");
	}
}
