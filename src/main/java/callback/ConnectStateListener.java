package callback;

/**
 * Receives the connection state of the blood-pressure monitor library: 2 scanning, 3 connecting,
 * 4 connected, 5 idle.
 */
public interface ConnectStateListener {
    void onStateChanged(int state);
}
