/*
 * Base class for the capturing-mode selector. The constructor checks the app's identity and its
 * CAMERA_ADDON permission, creates a ModeGroupManager and a BalloonLayout view, registers itself
 * as listener on both, and adds the view to the given parent. Its state moves from Closed to
 * Opened through open and back through close; release makes it Released for good, sets the view
 * and context to null, and turns later view calls into no-ops. When the mode data changes, the
 * list is pushed into the view and the mode named at open is selected again.
 */
package com.velnenor.camera.addon.attribute;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Process;
import android.view.ViewGroup;

import com.velnenor.camera.addon.provider.ModeUtils;
import com.velnenor.camera.addon.attributegrid.BalloonLayout;
import com.velnenor.camera.addon.attributegrid.GetMoreListener;
import com.velnenor.camera.addon.attributegrid.ModeSelectListener;
import com.velnenor.camera.addon.attributegrid.OrderCustomizationListener;

import java.util.List;

public class CapturingModeSelectorBase implements ModeSelectListener, OrderCustomizationListener,
        GetMoreListener, ModeGroupListener
{
    private static final String TAG = CapturingModeSelectorBase.class.getSimpleName();

    /**
     * Turns on the trace calls in the lifecycle methods.
     */
    protected static boolean DEBUG = false;

    private Context mContext;

    /**
     * Name passed to the last open call; null until then. It is used to select the mode again
     * after the data changes.
     */
    private String mCurrentModeName;

    private ModeGroupManager modeGroup;

    private BalloonLayout mCapturingModeSelectorView;

    /**
     * Each method that touches the view checks this first, because the view is null once Released.
     */
    private ModeState mState;

    protected CapturingModeSelectorBase(final Context context, final ViewGroup parent, final CapturingModeType capturingMode)
    {
        // A selector for one mode always uses Oneshot visibility.
        this(context, parent, new CapturingModeType[] { capturingMode }, ModeVisibility.Oneshot);
    }

    protected CapturingModeSelectorBase(final Context context, final ViewGroup parent, final ModeVisibility visibility)
    {
        // Offers every capturing mode type with the given visibility.
        this(context, parent, CapturingModeType.all(), visibility);
    }

    CapturingModeSelectorBase(final Context context, final ViewGroup parent, final CapturingModeType[] modes,
            final ModeVisibility visibility)
    {
        // Starts Closed so the first open call shows the view.
        this.mState = ModeState.Closed;
        // Runs before any field is set, so a SecurityException leaves nothing built or attached to
        // the parent.
        this.checkPermission(context);
        this.mContext = context;
        // The manager gets this selector as its listener, so data changes come back through
        // onModeGroupDataChanged.
        this.modeGroup = new ModeGroupManager(context, modes, visibility, this);
        ModeUtils.init(context);
        this.mCapturingModeSelectorView = BalloonLayout.create(context);
        this.mCapturingModeSelectorView.setModeSelectListener(this);
        this.mCapturingModeSelectorView.setGetMoreListener(this);
        // Order customization and the action bar start enabled; callers can turn them off
        // afterwards.
        this.setOrderCustomizeEnabled(true);
        this.setActionBarEnabled(true);
        // The view stays in the parent until release removes it.
        parent.addView(this.mCapturingModeSelectorView);
    }

    /**
     * Throws SecurityException when the package's uid is not this process's uid, when the package
     * info cannot be found, or when CAMERA_ADDON is not granted.
     */
    private void checkPermission(final Context context)
    {
        final String packageName = context.getPackageName();
        final PackageManager packageManager = context.getPackageManager();
        try
        {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The uid registered for this package must be the uid this code runs under.
            if (packageInfo.applicationInfo.uid != Process.myUid())
            {
                throw new SecurityException("A uid of the current process is different with a uid of this application.");
            }
        }
        catch (NameNotFoundException ex)
        {
            throw new SecurityException("A package infomation of this application doesn't exist.");
        }
        // A result of 0 is PackageManager.PERMISSION_GRANTED; any other result throws.
        if (packageManager.checkPermission("com.velnenor.permission.CAMERA_ADDON", packageName) != 0)
        {
            throw new SecurityException("This application doesn't have the CAMERA_ADDON permission.");
        }
    }

    protected static void trace(final String message)
    {
    }

    protected void announceOpeningTextForAccessibility()
    {
        if (this.mState == ModeState.Released)
        {
            return;
        }
        this.mCapturingModeSelectorView.announceOpening();
    }

    public void close()
    {
        if (CapturingModeSelectorBase.DEBUG)
        {
            trace("close()");
        }
        // Only Opened moves to Closed; calls while Closed or Released do nothing.
        if (this.mState == ModeState.Opened)
        {
            this.mState = ModeState.Closed;
            this.mCapturingModeSelectorView.hide();
        }
    }

    protected Context getContext()
    {
        return this.mContext;
    }

    protected String getCurrentModeName()
    {
        return this.mCurrentModeName;
    }

    public boolean isOpened()
    {
        return this.mState == ModeState.Opened;
    }

    @Override
    public void onClickGetMoreButton()
    {
    }

    @Override
    public void onDropToTrashBox(final ModeEntry modeEntry)
    {
    }

    @Override
    public void onFhinishOrderCustomization(final List modes)
    {
    }

    @Override
    public void onModeGroupDataChanged(final List modes)
    {
        if (CapturingModeSelectorBase.DEBUG)
        {
            trace("onModeGroupDataChanged(" + modes.size() + ")");
        }
        if (this.mState == ModeState.Released)
        {
            return;
        }
        // The whole list goes to the view before selection, so the selected entry is looked up in
        // the new data.
        this.mCapturingModeSelectorView.setAttributes(modes);
        if (this.mCurrentModeName != null)
        {
            // The lookup uses this app's own package name, so only this package's modes can be
            // selected again; if no entry matches the name, no selection call is made.
            final ModeEntry mode = this.modeGroup.findMode(this.mContext.getPackageName(), this.mCurrentModeName);
            if (mode != null)
            {
                this.mCapturingModeSelectorView.setSelectedAttribute(mode);
            }
        }
    }

    @Override
    public void onSelectModeAttributes(final ModeEntry modeEntry)
    {
    }

    @Override
    public void onStartOrderCustomization(final ModeEntry modeEntry)
    {
    }

    public void open(final String currentModeName)
    {
        if (CapturingModeSelectorBase.DEBUG)
        {
            trace("open()");
        }
        // Only Closed can open. A second open while Opened keeps the first name, and after release
        // open is ignored, because nothing leaves Released.
        if (this.mState == ModeState.Closed)
        {
            this.mState = ModeState.Opened;
            this.mCurrentModeName = currentModeName;
            // The entry found for the name goes to the view unchecked and may be null.
            this.setCurrentMode(this.modeGroup.findMode(this.mContext.getPackageName(), this.mCurrentModeName));
            this.mCapturingModeSelectorView.show();
        }
    }

    public void release()
    {
        if (CapturingModeSelectorBase.DEBUG)
        {
            trace("release()");
        }
        // A repeat release only traces, so calling release twice is harmless.
        if (this.mState == ModeState.Released)
        {
            if (CapturingModeSelectorBase.DEBUG)
            {
                trace("CapturingModeSelector is already released.");
            }
        }
        else
        {
            // State changes first, so any callback during teardown returns at its Released check.
            this.mState = ModeState.Released;
            this.modeGroup.refresh();
            this.modeGroup = null;
            // Detaching all three listeners stops the view from calling back into a released
            // selector.
            this.mCapturingModeSelectorView.setModeSelectListener(null);
            this.mCapturingModeSelectorView.setGetMoreListener(null);
            this.mCapturingModeSelectorView.setOrderCustomizationListener(null);
            // The view may already be detached, so removal happens only when it still has a
            // parent.
            final ViewGroup viewGroup = (ViewGroup)this.mCapturingModeSelectorView.getParent();
            if (viewGroup != null)
            {
                viewGroup.removeView(this.mCapturingModeSelectorView);
            }
            this.mCapturingModeSelectorView = null;
            this.mContext = null;
        }
    }

    public void setActionBarEnabled(final boolean enabled)
    {
        if (this.mState == ModeState.Released)
        {
            return;
        }
        this.mCapturingModeSelectorView.setActionsEnabled(enabled);
    }

    protected void setCurrentMode(final ModeEntry modeEntry)
    {
        if (this.mState == ModeState.Released)
        {
            return;
        }
        this.mCapturingModeSelectorView.setSelectedAttribute(modeEntry);
    }

    /**
     * true registers this selector as the order customization listener, false removes it.
     */
    public void setOrderCustomizeEnabled(final boolean enabled)
    {
        if (this.mState == ModeState.Released)
        {
            return;
        }
        if (enabled)
        {
            this.mCapturingModeSelectorView.setOrderCustomizationListener(this);
        }
        else
        {
            this.mCapturingModeSelectorView.setOrderCustomizationListener(null);
        }
    }

    public void setUiOrientation(final int orientation)
    {
        if (CapturingModeSelectorBase.DEBUG)
        {
            trace("setSensorOrientation()");
        }
        if (this.mState == ModeState.Released)
        {
            return;
        }
        this.mCapturingModeSelectorView.setOrientation(orientation);
    }
}
