/*
 * Runnable that removeScan posts to tell a scan callback it has stopped, calling onResult with no
 * connection, RSSI 0, no bundle and a flag built from a fixed code.
 */
package ble;

import ble.scan.ScanObject;
import app.flags.FeatureFlagFactory;

/**
 * スキャン停止を通知する
 *
 * BleScanDispatcher:removeScanで使用
 */
final class ScanStoppedTask implements Runnable {
    /**
     * スキャンコールバックインスタンス
     */
    final ScanObject scanCallback;
    /**
     * スキャン停止理由コード
     */
    final int code;

    ScanStoppedTask(final ScanObject scanCallback) {
        this.scanCallback = scanCallback;
        code = 17;
    }

    @Override
    public final void run() {
        // スキャン停止時にスキャンコールバックをコールして通知
        scanCallback.onResult(null, 0, null, FeatureFlagFactory.create(code));
    }
}
