/*
 * Handles events named by a MemberStatus value. The same status is kept and passed to the parser,
 * so one instance serves one status and each MemberEvent it yields carries that status.
 */
package app.events2;

import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.IncomingEventsParser;
import conversation.EventListener;
import com.obrenor.clientcore.model.enums.MemberStatus;
import logging.DebugLogger;

import org.json.JSONArray;

public class MemberEventProcessor extends EventProcessor<MemberEvent> {
    private static final String TAG = MemberEventProcessor.class.getName();
    private final MemberStatus member;

    public MemberEventProcessor(EventListener<MemberEvent> listener, MemberStatus member) {
        super(member.getValue(), listener);
        this.member = member;
        DebugLogger.debug(TAG, "MemberEventProcessor:MemberEventProcessor() ");
    }

    @Override
    MemberEvent parseIncomingEvent(JSONArray eventData) {
        DebugLogger.debug(TAG, "MemberEventProcessor:parseIncomingEvent(" + this.member.getValue() + ") with eventData: " + eventData);
        // Slot 1 of the array is the event body; if that slot is missing, the parser gets null.
        return IncomingEventsParser.parseMemberEvent(eventData.optJSONObject(1), this.member);
    }
}
