package callback;

/**
 * Receives the connection state of the blood-pressure monitor library: 1 scanning, 2 connecting,
 * 3 connected, 4 disconnecting, 5 disconnected.
 */
public interface ConnectStateListener {
    void onStateChanged(int state);
}
