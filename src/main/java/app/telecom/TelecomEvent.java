/*
 * Lists in-app telecom events, each with a readable event name that toString returns, while name()
 * still gives the constant identifier.
 */
package app.telecom;

public enum TelecomEvent {
    TC_CONSULTATION_STARTING("TC Consultation Starting In-App notification"),
    ;

    private final String eventName;

    TelecomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName;
    }
}
