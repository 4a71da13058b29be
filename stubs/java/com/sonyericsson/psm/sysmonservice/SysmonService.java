// Stands in for the device's system monitor service (com.sonyericsson.psm.sysmonservice.ISysmonService).
package com.sonyericsson.psm.sysmonservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * Answers the startup status of the thermal monitor: 600 normal, 603 warning, 604 critical. It is
 * found under the ISysmonService action and bound like the device's service.
 */
public class SysmonService extends ISysmonService.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.sonyericsson.psm.sysmonservice", "com.sonyericsson.psm.sysmonservice.SysmonService");

    static final String ACTION = "com.sonyericsson.psm.sysmonservice.ISysmonService";

    /** The device's thermal state at startup. */
    private final int status;

    private SysmonService(int status) {
        this.status = status;
    }

    /** Makes the service resolvable by its action and bindable, as on the device, unless it is there. */
    public static void register(int status) {
        Application app = RuntimeEnvironment.getApplication();
        if (!app.getPackageManager().queryIntentServices(new Intent(ACTION), 0).isEmpty()) {
            return;
        }
        SysmonService service = new SysmonService(status);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT);
        shadowOf(app.getPackageManager()).addIntentFilterForService(COMPONENT,
                new IntentFilter(ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(COMPONENT), COMPONENT, service);
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

    @Override
    public int getStartupStatus() {
        return status;
    }
}
