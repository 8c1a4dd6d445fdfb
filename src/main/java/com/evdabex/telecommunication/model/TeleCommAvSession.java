/*
 * Holds the session, publisher and subscriber objects shared by audio and video call sessions.
 */
package com.evdabex.telecommunication.model;

import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Subscriber;

public class TeleCommAvSession extends TeleCommBaseSession {
    private Session session;
    private Publisher publisher;
    private Subscriber subscriber;

    /**
     * Disconnects the session if one is set, then clears all three references; a repeated call
     * finds no session and only clears them again.
     */
    public void endSession() {
        if (session != null) {
            session.disconnect();
        }
        session = null;
        subscriber = null;
        publisher = null;
    }

    public Publisher getPublisher() {
        return publisher;
    }

    public Session getSession() {
        return session;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public void setPublisher(Publisher publisher) {
        this.publisher = publisher;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }
}
