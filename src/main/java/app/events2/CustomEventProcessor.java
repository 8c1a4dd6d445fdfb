/*
 * Turns an incoming "custom" event array into a CustomEvent for the listener. The first slot
 * carries the custom name, null if it is missing, and the second slot carries the JSON payload.
 */
package app.events2;

import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import logging.DebugLogger;

import org.json.JSONArray;

public class CustomEventProcessor extends EventProcessor<CustomEvent> {
    private static final String TAG = CustomEventProcessor.class.getName();

    public CustomEventProcessor(EventListener<CustomEvent> listener) {
        super("custom", listener);
    }

    @Override
    CustomEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "DTMFEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        return IncomingEventsParser.parseCustomEvent(eventData.optJSONObject(1), eventData.optString(0, null));
    }
}
