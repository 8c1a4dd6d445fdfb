/*
 * Base for one handler per event name. A subclass supplies the name and the parsing step, and
 * notifyIncomingEvent runs the parse and then the delivery.
 */
package app.events2;

import conversation.EventListener;
import logging.DebugLogger;

import org.json.JSONArray;

public abstract class EventProcessor<T> {
    private static final String TAG = EventProcessor.class.getName();

    private final String eventName;
    private final EventListener<T> listener;

    EventProcessor(String eventName, EventListener<T> listener) {
        this.eventName = eventName;
        this.listener = listener;
    }

    public String getEventName() {
        return eventName;
    }

    public void notifyIncomingEvent (JSONArray eventData) {
        DebugLogger.debug(TAG, "EventProcessor:notifyIncomingEvent() eventData: " + eventData);
        // The parsed value goes to the listener without a check, so a null from the parser reaches
        // onEvent as null.
        T event = parseIncomingEvent(eventData);
        listener.onEvent(event);
    }

    abstract T parseIncomingEvent(JSONArray eventData);
}
