package com.draratro.motionshot.edit;

/**
 * Fader updater
 *
 */
final class FaderRefreshRunnable implements Runnable {
    private EditActivity2 editor;

    /**
     * Constructor
     *
     * @param ef_activity owner
     */
    FaderRefreshRunnable(EditActivity2 ef_activity) {
        editor = ef_activity;
    }

    @Override
    public void run() {

        // When processing is needed, fresh params built from the current type are rendered instead
        // of the shared currentParams.
        if (editor.needsProcessing(EditActivity2.currentParams)) {
            ClipEffect params2 = editor.createParams(EditActivity2.currentParams.type);
            editor.drawView.renderEffectAsync(params2);
        } else {
            editor.drawView.renderEffectAsync(EditActivity2.currentParams);
        }
    }
}
