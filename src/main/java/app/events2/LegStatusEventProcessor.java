/*
 * Registers under the name that LegStatusEvent reports for itself, and builds each LegStatusEvent
 * from the JSON object in slot 1 of the incoming array, without logging.
 */
package app.events2;

import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;

import org.json.JSONArray;

public class LegStatusEventProcessor extends EventProcessor<LegStatusEvent> {

    public LegStatusEventProcessor(EventListener<LegStatusEvent> listener) {
        super(LegStatusEvent.getEventTypeName(), listener);
    }

    @Override
    LegStatusEvent parseIncomingEvent(JSONArray eventData) {
        return IncomingEventsParser.parseLegStatusEvent(eventData.optJSONObject(1));
    }
}
