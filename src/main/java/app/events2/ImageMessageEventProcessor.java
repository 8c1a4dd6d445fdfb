/*
 * Builds an image MessageEvent for the message state and type given at construction. The name it
 * answers to comes from those two values, joined in the shared message base.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import logging.DebugLogger;

import org.json.JSONArray;

public class ImageMessageEventProcessor extends MessageEventProcessor {
    private static final String TAG = ImageMessageEventProcessor.class.getName();

    public ImageMessageEventProcessor(EventListener<MessageEvent> listener, MessageState conversation, MessageType sender) {
        super(listener, conversation, sender);
        DebugLogger.debug(TAG, "ImageMessageEventProcessor:ImageMessageEventProcessor() ");
    }

    @Override
    MessageEvent parseIncomingEvent(JSONArray eventData) {

        DebugLogger.debug(TAG, "ImageMessageEventProcessor:parseIncomingEvent(" + getEventName() + ") with eventData: " + eventData);

        // The stored state and type go along with the slot 1 object, so the parser can set them on
        // the event it returns.
        return IncomingEventsParser.parseImageMessageEvent(eventData.optJSONObject(1), this.conversation, this.sender);
    }
}
