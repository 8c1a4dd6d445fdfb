package network;

/** The state of the messaging socket's connection, as its connection events report it. */
public enum NetworkState {
    CONNECTING,
    CONNECTED,
    CONNECT_ERROR,
    CONNECT_TIMEOUT,
    DISCONNECTED,
    RECONNECTING,
    RECONNECTED
}
