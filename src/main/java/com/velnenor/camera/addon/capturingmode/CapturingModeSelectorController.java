/*
 * Turns the balloon window's callbacks into actions for the capturing mode selector: choosing a
 * mode, saving a new mode order, opening an app's system settings page and showing more modes. The
 * base class supplies the context, the current mode and the UI, and this controller calls into it.
 * Choosing a mode either reports it to the select listener, or starts the mode's own activity and
 * then tells the finish listener. Both listeners are set through setters, cleared by release, and
 * skipped while null.
 */
package com.velnenor.camera.addon.capturingmode;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;

import com.draratro.motionshot.Util.Helpers;
import com.velnenor.camera.addon.provider.ModeIntentBuilder;
import com.velnenor.camera.addon.provider.ModeUtils;
import com.velnenor.camera.addon.attribute.CapturingModeSelectorBase;
import com.velnenor.camera.addon.attribute.CapturingModeType;
import com.velnenor.camera.addon.attribute.ModeEntry;
import com.velnenor.camera.addon.attribute.ModeVisibility;

import java.util.List;

/**
 * Provides a function to select a capturing mode and to change the order of
 * modes.
 */
public class CapturingModeSelectorController extends CapturingModeSelectorBase {
    /** For log output */
    private static final String TAG = CapturingModeSelectorController.class.getSimpleName();

    /**
     * These stay null until a setter is called and are reset to null by release, so the notify
     * methods check them before each call.
     */
    private CapturingModeSelector.OnModeSelectListener mOnModeSelectListener;
    private CapturingModeSelector.OnModeFinishListener mOnModeFinishListener;

    /**
     * Constructor.
     * 
     * @param context The application context
     * @param viewParent The root layout of an activity
     */
    /* package */CapturingModeSelectorController(Context context, ViewGroup viewParent) {
        // This constructor passes ModeVisibility.Normal to the base where the other constructor
        // passes a capture type.
        super(context, viewParent, ModeVisibility.Normal);
    }

    /**
     * Constructor.
     * 
     * @param activity UI activity
     * @param viewParent view group
     * @param captureType capture type
     */
    /* package */CapturingModeSelectorController(Context activity, ViewGroup viewParent,
            final CapturingModeType captureType) {
        super(activity, viewParent, captureType);
    }

    @Override
    public void open(String prevMode) {
        // The base class opens first, and the accessibility announcement follows once it has.
        super.open(prevMode);
        announceOpeningTextForAccessibility();
    }

    @Override
    public void release() {
        super.release();
        // Dropping the listeners after the base release means any later selection is not reported
        // to the caller.
        mOnModeFinishListener = null;
        mOnModeSelectListener = null;
    }

    public void setOnModeFinishListener(CapturingModeSelector.OnModeFinishListener listener) {
        mOnModeFinishListener = listener;
    }

    public void setOnModeSelectListener(CapturingModeSelector.OnModeSelectListener listener) {
        mOnModeSelectListener = listener;
    }

    @Override
    public void onClickGetMoreButton() {
        // Showing more modes is left to ModeUtils, which gets only the context.
        ModeUtils.showGetMore(getContext());
    }

    @Override
    public void onDropToTrashBox(ModeEntry item) {
        // Dropping an entry onto the trash box does not remove it here; it opens the system
        // settings page for the entry's package.
        launchSettings(item);
    }

    @Override
    public void onFhinishOrderCustomization(List entries) {
        // The order is saved only when customization finishes, using the final list of entries.
        updateModeOrder(entries);
    }

    @Override
    public void onSelectModeAttributes(ModeEntry selectedItem) {
        selectMode(selectedItem);
    }

    @Override
    public void onStartOrderCustomization(ModeEntry item) {

    }

    private boolean launchOtherMode(ModeEntry item, String prevMode,
            String prevPackage, String prevActivity) {
        // The intent names the target mode and its component, plus the previous mode and the
        // calling package and activity, so the target knows where the switch came from.
        Intent intent = ModeIntentBuilder.create()
                .setModeName(item.getName())
                .setComponent(item.getPackageName(), item.getActivityName())
                .setPreviousMode(prevMode)
                .setCallingComponent(prevPackage, prevActivity)
                .build();

        // A missing target activity is only logged, and false tells selectMode not to report the
        // mode as finished.
        try {
            Context context = getContext();

            // Custom animation options use 0 for both the enter and exit animation resources. If
            // the options or their bundle are null, the activity is started without options.
            ActivityOptions options = ActivityOptions.makeCustomAnimation(context, 0, 0);
            if (options != null && options.toBundle() != null) {
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Helpers.logWarning(TAG, "Fail to launch the AddOn application. message:"
                    + e.getMessage());
            return false;
        }
    }

    private void launchSettings(ModeEntry item) {
        // The settings screen takes the app as a "package:" URI. A missing settings activity is
        // only logged.
        Uri packageURI = Uri.parse("package:" + item.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        try {
            Context context = getContext();
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Helpers.logWarning(TAG, "launchSettings: failed.", e);
        }
    }

    private void notifyModeFinished() {
        if (DEBUG)
            trace("notifyModeFinished()");
        if (mOnModeFinishListener != null) {
            mOnModeFinishListener.onModeFinish();
        }
    }

    private void notifyModeSelected(String mode) {
        if (DEBUG)
            trace("notifyModeSelected()");
        if (mOnModeSelectListener != null) {
            mOnModeSelectListener.onModeSelect(mode);
        }
    }

    private void selectMode(ModeEntry selectedItem) {
        Context context = getContext();
        String prevPackage = context.getPackageName();
        // The converted class name is compared with the entry's activity name.
        String prevActivity = ModeUtils.getActivityName(context.getClass().getName());
        // This must be read before setCurrentMode below, which changes the base's current mode.
        String prevMode = ModeUtils.getModeName(getCurrentModeName());
        String nextPackage = selectedItem.getPackageName();
        String nextActivity = selectedItem.getActivityName();
        String nextMode = selectedItem.getName();
        // The current mode is updated before either branch, so it stays changed even if launching
        // the other activity fails.
        setCurrentMode(selectedItem);
        if (DEBUG) {
            trace("onModeSelect() : select a mode of another activity.");
            trace("    [prev pkg :" + prevPackage + "]");
            trace("    [prev mode:" + prevMode + "]");
            trace("    [next pkg :" + nextPackage + "]");
        }
        // With the same package and activity, stay here and report the new mode. Otherwise hand
        // off to the other activity and, once it has started, report this mode as finished.
        if (prevPackage.equals(nextPackage)
                && prevActivity.equals(nextActivity)) {
            notifyModeSelected(nextMode);
        } else if (launchOtherMode(selectedItem, prevMode, prevPackage, prevActivity)) {
            notifyModeFinished();
        }
    }

    private void updateModeOrder(List entries) {
        // A null or empty list saves nothing. Otherwise the ids keep list order, so entries with
        // ids 3 and 7 save {3, 7}. Each element must be a ModeEntry, or the cast throws.
        if (!(entries == null || entries.isEmpty())) {
            int size = entries.size();
            long[] ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = ((ModeEntry) entries.get(i)).getId();
            }
            ModeUtils.saveModeOrder(getContext(), ids);
        }
    }
}
