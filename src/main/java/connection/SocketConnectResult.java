package connection;

/** Whether a socket connection could be started; its outcome comes later through the listeners. */
public enum SocketConnectResult {
    SUCCESS,
    INVALID_URI_ERROR
}
