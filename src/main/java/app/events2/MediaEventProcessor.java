/*
 * Processes "member:media" events. It builds a MediaEvent from the JSON object in slot 1 of the
 * incoming array and leaves delivery to the base class.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import logging.DebugLogger;

import org.json.JSONArray;

public class MediaEventProcessor extends EventProcessor<MediaEvent> {
    private static final String TAG = MediaEventProcessor.class.getName();

    public MediaEventProcessor(EventListener<MediaEvent> listener) {
        super("member:media", listener);
        DebugLogger.debug(TAG, "MediaEventProcessor:MediaEventProcessor() ");
    }

    @Override
    MediaEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "MediaEventProcessor:parseIncomingEvent() with eventData: " + eventData);
        // No state is kept between calls, so one instance can parse any number of arrays in turn.
        return IncomingEventsParser.parseMediaEvent(eventData.optJSONObject(1));
    }
}
