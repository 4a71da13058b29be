package com.draratro.motionshot.video;

/**
 * Callback for the seek bar of a {@link DecodeSeekView}.
 */
public interface DecodeSeekListener {

    /**
     * Called on touch down, before any progress events.
     */
    public void onSeekStart();

    /**
     * Called after the seek bar stops moving because of user action.
     * 
     * @param progress position in percent
     */
    public void onSeekTo(int progress);

    /**
     * progress is a percent, as in onSeekTo.
     */
    public void onProgressChanged(int progress, boolean fromUser);

}
