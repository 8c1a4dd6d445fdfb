/*
 * Handles one typing state per instance. TypingEvent.toEventText turns the state into the event
 * name, and the same state is handed to the parser for each TypingEvent built from slot 1 of the
 * array.
 */
package app.events2;

import com.obrenor.clientcore.model.events.TypingEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.TypingState;
import logging.DebugLogger;

import org.json.JSONArray;

public class TypingEventProcessor extends EventProcessor<TypingEvent> {
    private static final String TAG = TypingEventProcessor.class.getName();

    /**
     * Kept so that parseIncomingEvent and its log line can use the state after construction.
     */
    private final TypingState typing;

    public TypingEventProcessor(EventListener<TypingEvent> listener, TypingState typing) {
        super(TypingEvent.toEventText(typing), listener);
        this.typing = typing;
    }

    @Override
    TypingEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "TypingEventProcessor:parseIncomingEvent(" + TypingEvent.toEventText(typing) + ") with eventData: " + eventData);
        return IncomingEventsParser.parseTypingEvent(eventData.optJSONObject(1), this.typing);
    }
}
