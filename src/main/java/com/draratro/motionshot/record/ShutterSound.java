/*
 * Plays the start-recording and stop-recording sounds through MediaActionSound on API 16 and
 * later; on older versions, play and release do nothing.
 */
package com.draratro.motionshot.record;

import android.media.MediaActionSound;
import android.os.Build;

public final class ShutterSound {
	/**
	 * These static IDs stay -1 until an instance is constructed on API 16 or later.
	 */
	public static int startSoundId = -1;
	public static int endSoundId = -1;

	private MediaActionSound sound = null;

	public ShutterSound() {
		if (Build.VERSION.SDK_INT >= 16) {
			sound = new MediaActionSound();
			startSoundId = MediaActionSound.START_VIDEO_RECORDING;
			endSoundId = MediaActionSound.STOP_VIDEO_RECORDING;
		} else {
			sound = null;
		}
	}

	public final void release() {
		if (sound != null) {
			sound.release();
			// Nulled after release, so any later play call is ignored.
			sound = null;
		}
	}

	public final void play(int id) {
		if (sound != null) {
			sound.play(id);
		}
	}
}
