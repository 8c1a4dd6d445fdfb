/*
 * Runnable that hands one stored result packet to a listener when run; with no listener it logs a
 * warning under the controller's log tag instead.
 */
package jp.co.ixdadex.healthcare.communicationlibrary.ogsc;

import ble.ieee.DebugLog;
import logging.AppLogger;
import log.StpDataPacket;
import callback.DataListener;

final class CallbackRunnable implements Runnable
{
    final DeviceCommunicationController controller;
    final DataListener listener;
    final StpDataPacket packet;

    /**
     * Only stores the references; the controller is read only in run, for its log tag on the
     * null-listener path.
     */
    CallbackRunnable(DeviceCommunicationController controller, DataListener listener, StpDataPacket packet)
    {
        this.controller = controller;
        this.listener = listener;
        this.packet = packet;
    }

    @Override
    public final void run()
    {
        if (listener != null) {
            listener.onResult(packet);
        } else {
            AppLogger.warn(controller.logTag, DebugLog.LogKind.MESSAGE, "callback is null.");
        }
    }
}
