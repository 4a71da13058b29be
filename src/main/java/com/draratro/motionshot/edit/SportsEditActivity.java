/*
 * Tennis-styled edit screen that fills in the hooks of BaseEditActivity: effect buttons showing
 * which effect is selected, a time-range display and a confirmation dialog on back. onCreate sets
 * the layout, capture source and default effect before handing over to the base class. A new
 * intent rebuilds the views, and onResume closes the screen when no clip result is held and
 * activeCount is below 2.
 */
package com.draratro.motionshot.edit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draratro.motionshot.ClipResultHolder;
import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.FullscreenAlertBuilder;
import com.draratro.motionshot.record.CaptureMode;

public class SportsEditActivity extends BaseEditActivity {

    // Creates the save task only once and starts it with the current effect settings.
    static void startSaveTask(SportsEditActivity activity, SaveResultListener saveType) {
        if (activity.engine == null) {
            activity.engine = new MediaSaver();
            // currentParams is read as a static member, so the save uses the shared current
            // settings rather than anything held per instance.
            activity.engine.saveEffect(currentParams, activity, activity.frameProcessor, saveType, activity.targetDir, activity.targetFileName);
        }
    }

    @Override
    protected final void onPrepare()
    {
        // Stops running animations on the time range and on the fader, header, effect and time
        // views.
        timeRangeView.clearAnimation();

        cancelAnimation(faderLayout);
        cancelAnimation(headerLayout);
        cancelAnimation(effectLayout);
        cancelAnimation(endTimeView);
        cancelAnimation(startTimeView);
    }


    @Override
    protected final void applyEffect(ClipEffect params)
    {
        // A null argument falls back to the shared current settings.
        final ClipEffect p = (params != null) ? params : currentParams;

        // Only STRIPE_V and GRID swap the button images to mark the selected one; other types
        // leave the images unchanged.
        switch (p.type)
        {
            case STRIPE_V:
                gridView.setImageResource(R.drawable.effect_grid_nr_tennis);
                stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_pr_tennis);
                effectOpenButton.setImageResource(R.drawable.effect_close_stripe_v_tennis);

                break;
            case GRID:
                gridView.setImageResource(R.drawable.effect_grid_pr_tennis);
                stripeVerticalView.setImageResource(R.drawable.effect_stripe_v_nr_tennis);
                effectOpenButton.setImageResource(R.drawable.effect_close_grid_tennis);

                break;
            default:
                break;
        }

        final double startPosition;
        final double endPosition;

        // A range of at most one frame at either end snaps fully to that end.
        if ((p.endFrame == getFrameCount(p) - 1) && ((p.endFrame - p.startFrame) <= 1))
        {
            // With 100 frames, a start of 98 and an end of 99 give 1.0 for both. The end check
            // comes first, so with only 2 frames, a start of 0 and an end of 1 also give 1.0.
            startPosition = 1.0;
            endPosition = 1.0;
        }
        else if ((p.startFrame == 0) && (p.endFrame - p.startFrame <= 1))
        {
            startPosition = 0.0;
            endPosition = 0.0;
        }
        else
        {
            // Otherwise the positions are fractions of the frame count. With 100 frames, a start
            // of 25 and an end of 75 give 0.25 and 0.75, and the last frame, 99, gives 0.99.
            startPosition = p.startFrame / (double) getFrameCount(p);
            endPosition = p.endFrame / (double) getFrameCount(p);
        }
        timeRangeView.setRange(startPosition, endPosition);
    }

    @Override
    protected final void onBack() {
        int titleId = 0;
        int messageId = 0;

        switch (captureSource) {
            case Camera:
                titleId = R.string.edit_back_title;
                messageId = R.string.edit_back_message;
                break;
            case Video:
                titleId = R.string.edit_back_title;
                messageId = R.string.edit_back_message_video;
                break;
            case TennisVideo:
                titleId = com.draratro.motionshot.R.string.edit_back_title_sports;
                messageId = com.draratro.motionshot.R.string.edit_back_message_sports;
                break;
        }
        // OK goes to ExitClickListener and Cancel goes to ConfirmClickListener. The dialog cannot
        // be dismissed any other way, and it is shown only while the activity is not finishing.
        AlertDialog.Builder builder = new FullscreenAlertBuilder(this).
                setTitle(getResources().getText(titleId)).
                setMessage(getResources().getText(messageId)).
                setCancelable(false).
                setIcon(android.R.drawable.ic_dialog_alert).
                setPositiveButton(getResources().getText(R.string.ok), new ExitClickListener(this)).
                setNegativeButton(getResources().getText(R.string.cancel), new ConfirmClickListener(this));
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    protected final void onViewsReady() {
        // Pushes the current settings into the fader layout once the views exist.
        faderLayout.onFaderChanged(currentParams);
    }

    @Override
    protected final View.OnClickListener createSaveListener() {
        return new SportsSaveClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they already hold the sports values
        // while it runs.
        layoutId = R.layout.activity_sports_edit;
        captureSource = CaptureMode.TennisVideo;
        fadeMode = EffectType.STRIPE_V;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the views are rebuilt
        // and the drawer is refreshed.
        setIntent(intent);
        initViews();
        updateDrawer(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        if ((ClipResultHolder.getInstance().getClipResult() == null) && (activeCount < 2)) {
            finish();
        }
    }
}
