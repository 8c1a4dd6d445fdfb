// Stand-in for the messaging client SDK (not served): told when the core client's connection to the
// messaging server changes, and why.
package conversation;

public interface ConnectionListener {

    void onConnectionStatusChanged(ConnectionStatus status, Reason reason);

    enum ConnectionStatus {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    /** Why the connection changed; the server reports it as the reason's name in lower case. */
    enum Reason {
        LOGIN, LOGOUT, TOKEN_REFRESHED, TOKEN_INVALID, TOKEN_EXPIRED, TERMINATED, SESSION_INVALID, SESSION_ERROR,
        MAX_SESSIONS, NETWORK_ERROR, UNKNOWN;

        /** The reason with this name, in any case and with '-' for '_'; UNKNOWN for any other. */
        public static Reason fromString(String value) {
            for (Reason r : values()) {
                if (value != null && r.name().equalsIgnoreCase(value.replace('-', '_'))) {
                    return r;
                }
            }
            return UNKNOWN;
        }
    }
}
