package session;

import nexmo.SessionListener;

/**
 * One report of the messaging connection: its state and the session event that came with it.
 */
public class SessionState {
    private final SessionListener.ConnectionState connectionState;
    private final SessionListener.SessionEvent sessionEvent;

    public SessionState(SessionListener.ConnectionState connectionState, SessionListener.SessionEvent sessionEvent) {
        this.connectionState = connectionState;
        this.sessionEvent = sessionEvent;
    }

    public SessionListener.ConnectionState getConnectionState() {
        return connectionState;
    }

    public SessionListener.SessionEvent getSessionEvent() {
        return sessionEvent;
    }
}
