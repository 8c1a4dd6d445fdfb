/*
 * Reports the end of a vital-data session to the device's completed listener on the application
 * thread, after copying the latest battery level into the device settings bundle.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import logging.AppLogger;
import app.pattern.IdGroup;
import ble.ieee.BaseValue;
import ble.ieee.DebugLog;

final class CompletedRunnable
        implements Runnable
{
    final OgscStpDevice device;
    final boolean forced;
    final BaseValue result;

    CompletedRunnable(final OgscStpDevice device, final BaseValue result)
    {
        this.device = device;
        // The only constructor sets forced to false, so every completion report carries false.
        this.forced = false;
        this.result = result;
    }

    @Override
    public void run()
    {
        if (device.vitalDataCompletedListener != null) {
            if (device.batteryInfo != null) {
                // 4129 is 0x1021, the same COMMON key notifyDeviceSetting uses, so both reports
                // carry the battery level under one key.
                device.putDeviceSetting(IdGroup.COMMON.ordinal(), 4129, device.batteryInfo.level);
            }
            AppLogger.traceMethod("OGSCStpDevice", "onGetVitalDataCompleted", DebugLog.LogKind.START, "null,", forced, result);
            AppLogger.traceValue("OGSCStpDevice", "onGetVitalDataCompleted", DebugLog.LogKind.MESSAGE, "Num of VitalData=", device.vitalDataCount);
            device.vitalDataCompletedListener.onVitalDataCompleted(device.deviceSettings, null, forced, result);
            AppLogger.traceMethod("OGSCStpDevice", "onGetVitalDataCompleted", DebugLog.LogKind.END);
        }
    }
}
