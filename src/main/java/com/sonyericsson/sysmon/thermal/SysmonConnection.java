/*
 * ServiceConnection that hands the sysmon binder to a ThermalReceiver. On connect it stores the
 * interface in the receiver's field, asks once for the startup status and passes the result to
 * handleStartupStatus. On disconnect it clears the field.
 */
package com.sonyericsson.sysmon.thermal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sonyericsson.psm.sysmonservice.ISysmonService;

final class SysmonConnection implements ServiceConnection
{
    private ThermalReceiver sysmonReceiver;

    SysmonConnection(ThermalReceiver receiver)
    {
        this.sysmonReceiver = receiver;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        this.sysmonReceiver.sysmonService = ISysmonService.Stub.asInterface(service);
        if (this.sysmonReceiver.sysmonService != null)
        {
            try
            {
                // The status is read only once, at connect time; any exception from the query is
                // swallowed, so no warning is shown.
                this.sysmonReceiver.handleStartupStatus(this.sysmonReceiver.sysmonService.getStartupStatus(), "sysmon");
            }
            catch (Exception ex)
            {
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Cleared so later code sees that no service is connected.
        this.sysmonReceiver.sysmonService = null;
    }
}
