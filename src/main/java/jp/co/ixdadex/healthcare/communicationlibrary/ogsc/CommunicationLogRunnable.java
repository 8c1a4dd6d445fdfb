/*
 * Wraps one raw byte block in an StpDataPacket stamped with the connection start time and the run
 * time, and hands it to the device's data listener.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import device.StpDataPacket;
import java.util.Calendar;

final class CommunicationLogRunnable
        implements Runnable
{
    final OgscStpDevice device;
    final byte[] data;

    CommunicationLogRunnable(final OgscStpDevice device, final byte[] data)
    {
        this.device = device;
        this.data = data;
    }

    @Override
    public void run()
    {
        // The listener is read when the task runs on the application thread, so a listener cleared
        // in between means the packet is dropped.
        if (device.dataListener != null) {
            StpDataPacket stpDataPacket = new StpDataPacket(0, data, device.communicationStartTime, Calendar.getInstance());
            device.dataListener.onData(stpDataPacket);
        }
    }
}
