/*
 * Receives a connection state together with a session event. The nested enums turn
 * ConnectionListener wire values into local constants of the same name, and any unmatched value
 * becomes UNKNOWN.
 */
package nexmo;

import conversation.ConnectionListener;

public interface SessionListener {
    void dispatch(ConnectionState state, SessionEvent event);

    public static enum SessionEvent {
        LOGIN,
        LOGOUT,
        TOKEN_REFRESHED,
        TOKEN_INVALID,
        TOKEN_EXPIRED,
        TERMINATED,
        SESSION_INVALID,
        SESSION_ERROR,
        MAX_SESSIONS,
        NETWORK_ERROR,
        UNKNOWN;

        private SessionEvent() {
        }

        /**
         * Each listed wire reason maps to the constant of the same name. A null argument throws
         * NullPointerException, because switching on a null enum does so.
         */
        public static SessionEvent fromWireEvent(ConnectionListener.Reason wire) {
            switch(wire) {
                case LOGIN:
                    return LOGIN;
                case LOGOUT:
                    return LOGOUT;
                case TOKEN_REFRESHED:
                    return TOKEN_REFRESHED;
                case TOKEN_INVALID:
                    return TOKEN_INVALID;
                case TOKEN_EXPIRED:
                    return TOKEN_EXPIRED;
                case TERMINATED:
                    return TERMINATED;
                case SESSION_INVALID:
                    return SESSION_INVALID;
                case SESSION_ERROR:
                    return SESSION_ERROR;
                case MAX_SESSIONS:
                    return MAX_SESSIONS;
                case NETWORK_ERROR:
                    return NETWORK_ERROR;
                // Catches any wire reason not listed above, so callers always get a non-null
                // event.
                default:
                    return UNKNOWN;
            }
        }
    }

    public enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        UNKNOWN;

        /**
         * Maps DISCONNECTED, CONNECTING and CONNECTED by name and anything else to UNKNOWN. A null
         * argument throws NullPointerException.
         */
        public static ConnectionState fromWireState(ConnectionListener.ConnectionStatus wireState) {
            switch(wireState) {
                case DISCONNECTED:
                    return DISCONNECTED;
                case CONNECTING:
                    return CONNECTING;
                case CONNECTED:
                    return CONNECTED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
