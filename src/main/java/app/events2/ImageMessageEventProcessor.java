package app.events2;

import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.a_2;
import conversation.EventListener;
import eventtypes.MessageState;
import eventtypes.MessageType;
import logging.DebugLogger;

import org.json.JSONArray;

public class ImageMessageEventProcessor extends MessageEventProcessor {
    private static final String TAG = ImageMessageEventProcessor.class.getName();

    public ImageMessageEventProcessor(EventListener<MessageEvent> listener, MessageState conversation, MessageType sender) {
        super(listener, conversation, sender);
        DebugLogger.debug(TAG, "ImageMessageEventProcessor:ImageMessageEventProcessor() ");
    }

    @Override
    MessageEvent parseIncomingEvent2(JSONArray eventData) {

        DebugLogger.debug(TAG, "ImageMessageEventProcessor:parseIncomingEvent(" + getEventName() + ") with eventData: " + eventData);

        // Index 1 is the payload, and optJSONObject yields null if it is absent or not an object.
        // State and type come from construction and never change per call.
        return a_2.m(eventData.optJSONObject(1), this.conversation, this.sender);
    }
}
