/*
 * OK handler of the partial-failure dialog. It opens EditActivity with the clip duration and image
 * format, marks the import Analyzed, lets the screen turn off again and finishes the analysis.
 */
package com.draratro.motionshot.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.edit.EditActivity;
import com.draratro.motionshot.engine.SClipResult;

/**
 * Opens EditActivity with the analyze result.
 */
final class EditAfterAnalyzeListener implements
        DialogInterface.OnClickListener {

    private VideoImportActivity activity;

    EditAfterAnalyzeListener(VideoImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        Intent intent = new Intent(activity, EditActivity.class);
        long duration = activity.recordDuration;

        SClipResult result = ClipResultHolder.getInstance().getClipResult();
        if (result != null) {
            // The duration shrinks with the share of frames kept, counting four fewer than were
            // recorded. For example, 4000 ms with 24 recorded and 15 kept gives 4000*15/20 = 3000
            // ms. Without a held result, no duration extra is sent.
            if (result.frameNum < activity.frameCount - 4) {
                duration = activity.recordDuration * result.frameNum
                        / (activity.frameCount - 4);
            }
            intent.putExtra("duration", duration);
        }

        PixelFormat colorFormat = activity.recorder.getAnalyzeParams().colorType;
        intent.putExtra("imageFormat", PixelFormat.toCode(colorFormat));

        intent.setAction("android.intent.action.VIEW");

        activity
                .startActivityForResult(intent, 5965);
        activity.setState(VideoImportState.Analyzed);

        activity.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.recorder.finishAnalyze();
    }

}
