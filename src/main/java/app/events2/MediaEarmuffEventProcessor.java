/*
 * Handles one earmuff action. The action's value is both the event name the processor answers to
 * and the key for the media state set on each parsed event.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.EarmuffAction;
import com.obrenor.clientcore.model.enums.MediaActionEventType;
import com.obrenor.clientcore.model.enums.MediaActionState;
import logging.DebugLogger;

import org.json.JSONArray;

public class MediaEarmuffEventProcessor extends EventProcessor<MediaActionEvent> {
    private static final String TAG = MediaEarmuffEventProcessor.class.getName();
    private final MediaActionState mediaState;

    public MediaEarmuffEventProcessor(EarmuffAction action, EventListener<MediaActionEvent> listener) {
        super(action.getValue(), listener);
        // The state is worked out once here from the action's value. Each call to
        // parseIncomingEvent then reuses it, together with the fixed EARMUFF event type.
        this.mediaState = EarmuffAction.toMediaActionState(action.getValue());
    }

    @Override
    MediaActionEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "MediaEarmuffEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        return IncomingEventsParser.parseMediaEarmuffEvent(eventData.optJSONObject(1), MediaActionEventType.EARMUFF, this.mediaState);
    }
}
