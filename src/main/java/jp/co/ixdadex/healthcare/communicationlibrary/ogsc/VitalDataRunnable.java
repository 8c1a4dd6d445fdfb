/*
 * Hands one vital-data record bundle, already tagged by changeState, to the device's vital-data
 * listener with a zero result.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import android.os.Bundle;
import app.pattern.ValueFactory;
import ble.ieee.DebugLog;

final class VitalDataRunnable
        implements Runnable
{
    final OgscStpDevice device;
    final Bundle bundle;

    VitalDataRunnable(final OgscStpDevice device, final Bundle bundle)
    {
        this.device = device;
        this.bundle = bundle;
    }

    @Override
    public void run()
    {
        // The listener is read at run time, so records posted after reset() cleared it are
        // dropped.
        if (device.vitalDataListener != null) {
            DebugLog.LogKind kind = DebugLog.LogKind.START;
            int count = device.vitalDataCount;
            device.vitalDataListener.onVitalData(bundle, ValueFactory.create(0));
        }
    }
}
