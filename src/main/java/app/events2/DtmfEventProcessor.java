/*
 * Handles events named "audio:dtmf". The base class passes in the raw array, and this subclass
 * builds a DTMFEvent from the JSON object in slot 1, which is null if that slot holds no object.
 */
package app.events2;

import com.obrenor.clientcore.model.events.DTMFEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import logging.DebugLogger;

import org.json.JSONArray;

public class DtmfEventProcessor extends EventProcessor<DTMFEvent> {
    private static final String TAG = DtmfEventProcessor.class.getName();

    public DtmfEventProcessor(EventListener<DTMFEvent> listener) {
        super("audio:dtmf", listener);
    }

    @Override
    DTMFEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "DTMFEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        return IncomingEventsParser.parseDTMFEvent(eventData.optJSONObject(1));
    }
}
