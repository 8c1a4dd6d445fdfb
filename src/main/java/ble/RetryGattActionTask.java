/*
 * Runnable that, on each run, logs a retry under the connection's logTag and calls the stored
 * Action's perform with null as the first argument and the args array captured at construction.
 */
package ble;

import callback.Action;
import ble.ieee.DebugLog.LogKind;

/**
 * Runs a GATT action again with its original arguments.
 */
final class RetryGattActionTask implements Runnable {
    final BleDeviceConnection manager;
    final Action action;
    final Object[] args;

    RetryGattActionTask(BleDeviceConnection manager, Action action, Object[] args) {
        this.manager = manager;
        this.action = action;
        this.args = args;
    }

    @Override
    public final void run() {
        BleLog.logTaggedAt(manager.logTag, "mReCallGattAction.run", LogKind.MESSAGE, "retry gatt communication.");
        action.perform(null, args);
    }
}
