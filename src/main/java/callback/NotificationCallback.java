package callback;

/**
 * Receiver of the monitor library's report of its Bluetooth state notifications; the connector registers none.
 */
public interface NotificationCallback {
}
