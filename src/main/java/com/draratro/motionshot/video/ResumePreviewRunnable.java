/*
 * Posted one second after a seek-bar release; it returns to Preview unless a recording has started
 * meanwhile.
 */
package com.draratro.motionshot.video;

final class ResumePreviewRunnable implements Runnable {
    private SeekBarListener host;

    ResumePreviewRunnable(SeekBarListener host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Auto-resume preview
        if (host.activity.state != VideoImportState.Recording) {
            host.activity.setState(VideoImportState.Preview);
        }
    }

}
