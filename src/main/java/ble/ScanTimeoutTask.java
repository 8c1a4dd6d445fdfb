/*
 * Runnable that start schedules on the timeout handler; when it fires it hands the listener this
 * registration's callback and dispatcher, the same pair that removeScan accepts. A null listener
 * makes it do nothing.
 */
package ble;

/**
 * スキャンタイムアウトタスククラス
 */
final class ScanTimeoutTask implements Runnable {
    /**
     * BleScanDispatcherのインスタンス
     */
    final BleScanDispatcher dispatcher;
    /**
     * タイムアウトリスナーインスタンス
     */
    final BleScanDispatcher.ScanTimeoutListener listener;

    ScanTimeoutTask(BleScanDispatcher dispatcher, BleScanDispatcher.ScanTimeoutListener listener) {
        this.dispatcher = dispatcher;
        this.listener = listener;
    }

    /**
     * スキャンタイムアウトタイマー実行時はlistenerがnullの時がある
     */
    @Override
    public final void run() {
        // タイムアウトをリスナーに通知
        if (listener != null) {
            listener.onTimeout(dispatcher.scanCallback, dispatcher);
        }
    }
}
