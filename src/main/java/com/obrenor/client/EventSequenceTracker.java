/*
 * Keeps a process-wide record of the highest sequence id seen for each conversation id, held in
 * one static synchronized map shared by all callers. recordSequence only ever raises the stored
 * value, and isNewEvent reports whether an event goes beyond it.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.events.Event;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class EventSequenceTracker {
    private static final Map<String, Integer> lastSequenceIds = Collections.synchronizedMap(new HashMap<String, Integer>());

    static void recordSequence(Event event) {
        // Example: with 5 stored, event 7 stores 7 and event 3 leaves 5 in place.
        if (!lastSequenceIds.containsKey(event.getConversationId()) || lastSequenceIds.get(event.getConversationId()) < event.getSequenceId()) {
            lastSequenceIds.put(event.getConversationId(), event.getSequenceId());
        }
    }

    static boolean isNewEvent(Event event) {
        return (event != null && (!lastSequenceIds.containsKey(event.getConversationId()) || lastSequenceIds.get(event.getConversationId()) < event.getSequenceId()));
    }
}
