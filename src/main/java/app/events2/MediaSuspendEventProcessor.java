/*
 * Works like the earmuff handler but for suspend actions. The action's value names the event, and
 * a MediaActionState derived from it, together with the SUSPEND type, tags each MediaActionEvent
 * parsed.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.MediaActionEventType;
import com.obrenor.clientcore.model.enums.MediaActionState;
import com.obrenor.clientcore.model.enums.SuspendAction;
import logging.DebugLogger;

import org.json.JSONArray;

public class MediaSuspendEventProcessor extends EventProcessor<MediaActionEvent> {
    private static final String TAG = MediaSuspendEventProcessor.class.getName();
    private final MediaActionState mediaState;

    public MediaSuspendEventProcessor(EventListener<MediaActionEvent> listener, SuspendAction action) {
        super(action.getValue(), listener);
        // Computed once and held final, so every event from this processor carries the same state.
        this.mediaState = SuspendAction.toMediaActionState(action.getValue());
    }

    @Override
    MediaActionEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "MediaSuspendEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        return IncomingEventsParser.parseMediaActionEvent(eventData.optJSONObject(1), MediaActionEventType.SUSPEND, this.mediaState);
    }
}
