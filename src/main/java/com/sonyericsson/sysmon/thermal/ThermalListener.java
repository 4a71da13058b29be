/*
 * Callback for a critical camera-overheat broadcast passed on by ThermalReceiver.
 */
package com.sonyericsson.sysmon.thermal;

public interface ThermalListener
{
    void onCameraOverheated();
}
