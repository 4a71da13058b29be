/*
 * Watches camera temperature for a RecordActivity in two ways. bindSysmonService binds to the
 * sysmon service; SysmonConnection then reports the startup status once, and a warning or critical
 * status shows a toast and finishes the activity. As a BroadcastReceiver, it passes the
 * critical-overheat action to the listener set with setListener. unbindSysmonService releases the
 * binding only when the earlier bind succeeded.
 */
package com.sonyericsson.sysmon.thermal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.draratro.motionshot.R;
import com.draratro.motionshot.Util.AppUtils;
import com.draratro.motionshot.record.RecordActivity;
import com.sonyericsson.psm.sysmonservice.ISysmonService;

public final class ThermalReceiver extends BroadcastReceiver
{
    private final RecordActivity activity;

    private ThermalListener listener;

    /**
     * Package-visible so SysmonConnection can set it; null before connect and after disconnect.
     */
    ISysmonService sysmonService;

    /**
     * True only after bindService succeeded; unbindSysmonService checks it so it unbinds once.
     */
    private boolean serviceBound;

    private final ServiceConnection connection;

    public ThermalReceiver(RecordActivity recordActivity)
    {
        this.activity = recordActivity;
        this.connection = new SysmonConnection(this);
    }

    // 600 is normal, 603 a warning and 604 critical; warning and critical close the recording screen
    void handleStartupStatus(int status, String serviceName)
    {
        switch (status)
        {
            case 600:
                break;
            case 603:
                this.showHighTemperatureWarning();
                break;
            case 604:
                this.showHighTemperatureWarning();
                break;
            default:
                break;
        }
    }

    final void showHighTemperatureWarning()
    {
        AppUtils.makeToast(this.activity, R.string.record_reaching_high_temperatures);
        this.activity.finish();
    }

    public final void bindSysmonService()
    {
        Intent intent = new Intent("com.sonyericsson.psm.sysmonservice.ISysmonService");
        intent = AppUtils.resolveServiceIntent(this.activity, intent);
        // A null result from resolving the intent skips binding.
        if (intent != null)
        {
            // Flags 0 do not include BIND_AUTO_CREATE, so the connection is made only if the
            // service is already running.
            this.serviceBound = this.activity.bindService(intent, this.connection, 0);
        }
        // When bindService returns false, the connection is still released here.
        if (intent != null && !this.serviceBound)
        {
            this.activity.unbindService(this.connection);
        }
    }

    public final void setListener(ThermalListener listener)
    {
        this.listener = listener;
    }

    public final void unbindSysmonService()
    {
        if (this.serviceBound)
        {
            // Cleared before unbinding, so a second call does nothing.
            this.serviceBound = false;
            this.activity.unbindService(this.connection);
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Other actions, and any broadcast that arrives while no listener is set, are ignored.
        if ("com.sonyericsson.psm.action.CAMERA_HEATED_OVER_CRITICAL".equals(intent.getAction()) &&
                this.listener != null)
        {
            this.listener.onCameraOverheated();
        }
    }
}
