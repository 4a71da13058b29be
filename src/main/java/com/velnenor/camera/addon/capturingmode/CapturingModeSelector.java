package com.velnenor.camera.addon.capturingmode;

import android.content.Context;
import android.view.ViewGroup;

import com.velnenor.camera.addon.attribute.CapturingModeType;

/**
 * Provides a function to select a capturing mode.<br>
 * When the selected capturing mode belongs to another activity, that activity
 * is launched with the previous mode and the calling package and activity in
 * the extras of the intent.
 */
public final class CapturingModeSelector {

    /**
     * Every public method below only forwards to this controller. This class holds no state of its
     * own.
     */
    private CapturingModeSelectorController mCapturingModeSelectorController;

    /**
     * Extra name of mode ID to be opened.
     */
    public static final String EXTRA_CAPTURING_MODE =
            "com.velnenor.camera.addon.intent.extra.CAPTURING_MODE";

    /**
     * Constructor.
     * 
     * @param context The application context
     * @param viewGroup The root layout of an activity
     */
    public CapturingModeSelector(Context context, ViewGroup viewGroup) {
        // Without a capture type, the controller is built with ModeVisibility.Normal instead.
        mCapturingModeSelectorController = new CapturingModeSelectorController(context, viewGroup);
    }

    /**
     * Constructor.
     * 
     * @param context The application context
     * @param viewGroup The root layout of an activity
     * @param captureType the capture type of an activity
     */
    public CapturingModeSelector(Context context, ViewGroup viewGroup,
            CaptureType captureType) {
        // Converts by name: the constant's text, "Photo" or "Video", is what
        // CapturingModeType.fromString receives, so renaming a constant changes the lookup.
        mCapturingModeSelectorController = new CapturingModeSelectorController(context, viewGroup,
                CapturingModeType.fromString(captureType.toString()));
    }

    /**
     * Closes the mode selector.
     */
    public final void close() {
        mCapturingModeSelectorController.close();
    }

    /**
     * Returns whether or not the mode selector is opened.
     * 
     * @return True if the mode selector is opened, and false otherwise.
     */
    public final boolean isOpened() {
        return mCapturingModeSelectorController.isOpened();
    }

    /**
     * Opens the mode selector.
     * 
     * @param modeId Id of a mode
     */
    public final void open(String modeId) {
        // modeId is passed on as the previous mode, and the controller then announces the opening
        // for accessibility.
        mCapturingModeSelectorController.open(modeId);
    }

    /**
     * Releases resources of the mode selector.
     */
    public final void release() {
        // Also drops both listeners, so they must be set again if the selector is used after
        // release.
        mCapturingModeSelectorController.release();
    }

    /**
     * Sets the listener for mode finish.
     * 
     * @param listener mode finish listener
     */
    public final void setOnModeFinishListener(OnModeFinishListener listener) {
        mCapturingModeSelectorController.setOnModeFinishListener(listener);
    }

    /**
     * Sets the listener for mode selection.
     * 
     * @param listener mode selection listener
     */
    public final void setOnModeSelectListener(OnModeSelectListener listener) {
        mCapturingModeSelectorController.setOnModeSelectListener(listener);
    }

    /**
     * Update UI orientation.
     * 
     * @param ornt Orientation in degree
     */
    public final void setUiOrientation(int ornt) {
        mCapturingModeSelectorController.setUiOrientation(ornt);
    }

    /**
     * Constant names are converted by text into CapturingModeType, so they must stay matching.
     */
    public enum CaptureType {
        Photo, Video;
    }

    /**
     * Listener for mode selection result.
     */
    public interface OnModeSelectListener {

        /**
         * Notifies that the mode has been selected.
         * 
         * @param modeId the selected mode id
         */
        public void onModeSelect(String modeId);
    }

    /**
     * Listener for mode switching.
     */
    public interface OnModeFinishListener {

        /**
         * Notifies that the mode has been finished.
         */
        public void onModeFinish();
    }
}
