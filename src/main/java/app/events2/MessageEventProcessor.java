/*
 * Shared base for message handlers such as the text, image and delete ones. It fixes their event
 * name from the type and state and stores both values for their parse step.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MessageEvent;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import logging.DebugLogger;

public abstract class MessageEventProcessor extends EventProcessor<MessageEvent> {
    private static final String TAG = MemberEventProcessor.class.getName();

    /**
     * Package-private so that subclasses can pass these straight to IncomingEventsParser; both are
     * set once in the constructor.
     */
    final MessageState conversation;
    final MessageType sender;

    MessageEventProcessor(EventListener<MessageEvent> listener, MessageState conversation, MessageType sender) {
        // The event name is the type's value followed by the state's value
        super(sender.getValue() + conversation.getValue(), listener);
        this.conversation = conversation;
        this.sender = sender;
        DebugLogger.debug(TAG, "MessageEventProcessor:MessageEventProcessor() ");
    }
}
