/*
 * Parses delete events for one pair of message state and message type, and hands both values to
 * the parser so that the MessageEvent it returns carries them.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import logging.DebugLogger;

import org.json.JSONArray;

public class DeleteEventProcessor extends MessageEventProcessor {
    private static final String TAG = DeleteEventProcessor.class.getName();

    public DeleteEventProcessor(EventListener<MessageEvent> listener, MessageState conversation, MessageType sender) {
        super(listener, conversation, sender);
        DebugLogger.debug(TAG, "DeleteEventProcessor:DeleteEventProcessor() ");
    }

    @Override
    MessageEvent parseIncomingEvent(JSONArray eventData) {

        DebugLogger.debug(TAG, "DeleteEventProcessor:parseIncomingEvent(" + getEventName() + ") with eventData: " + eventData);

        // Only the object in slot 1 is read. optJSONObject gives null when that slot is missing or
        // is not an object, and the parser receives that null.
        return IncomingEventsParser.parseDeleteEvent(eventData.optJSONObject(1), this.conversation, this.sender);
    }
}
