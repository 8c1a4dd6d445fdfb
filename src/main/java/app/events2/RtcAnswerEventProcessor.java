/*
 * Listens for "rtc:answer" events and converts the object in slot 1 of each incoming array into an
 * RtcAnswerEvent, which the base class then hands to the listener.
 */
package app.events2;

import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import logging.DebugLogger;
import com.obrenor.clientcore.model.events.RtcAnswerEvent;

import org.json.JSONArray;

public class RtcAnswerEventProcessor extends EventProcessor<RtcAnswerEvent> {
    private static final String TAG = RtcAnswerEventProcessor.class.getName();

    public RtcAnswerEventProcessor(EventListener<RtcAnswerEvent> listener) {
        super("rtc:answer", listener);
        DebugLogger.debug(TAG, "RtcAnswerEventProcessor:RtcAnswerEventProcessor() ");
    }

    @Override
    RtcAnswerEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "RtcAnswerEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        // A missing or non-object slot 1 yields null from optJSONObject rather than an exception.
        return IncomingEventsParser.parseRtcAnswerEvent(eventData.optJSONObject(1));
    }
}
