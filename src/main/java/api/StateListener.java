package api;

/**
 * Receives the Bluetooth adapter's state as BleManager sees it: 1 when it turned off, 2 when it
 * turned on.
 */
public interface StateListener {
    void onStateChanged(int state);
}
