// Stand-in for Firebase In-App Messaging (not served): campaigns come from Firebase's servers, which
// can't be had, so no message is ever shown; the suppression flag, triggered events and click
// listeners are kept so the project's code runs.
package com.google.firebase.inappmessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private Boolean messagesSuppressed = Boolean.FALSE;
    private final List<String> triggeredEvents = new ArrayList<>();
    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseInAppMessaging();
        }
        return instance;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }

    /** Records the event that would trigger a campaign. */
    public void triggerEvent(String eventName) {
        triggeredEvents.add(eventName);
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.remove(listener);
    }
}
