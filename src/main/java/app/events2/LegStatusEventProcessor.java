package app.events2;

import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.a_2;
import conversation.EventListener;

import org.json.JSONArray;

public class LegStatusEventProcessor extends EventProcessor<LegStatusEvent> {

    public LegStatusEventProcessor(EventListener<LegStatusEvent> listener) {
        super(LegStatusEvent.i(), listener);
    }

    @Override
    LegStatusEvent parseIncomingEvent2(JSONArray eventData) {
        // Only index 1 is read, and it becomes null when missing or not a JSON object.
        return a_2.o(eventData.optJSONObject(1));
    }
}
