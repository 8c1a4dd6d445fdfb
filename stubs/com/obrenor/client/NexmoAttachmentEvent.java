// Stand-in for the messaging client SDK (not served): a message carrying an image, in three sizes.
package com.obrenor.client;

import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.member.MemberForMessageStateBundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NexmoAttachmentEvent extends NexmoEvent {

    private final NexmoImageRepresentation small;
    private final NexmoImageRepresentation medium;
    private final NexmoImageRepresentation large;
    private final Map<MessageState, List<MemberForMessageStateBundle>> memberStates;

    NexmoAttachmentEvent(int id, String timestamp, NexmoMember member, NexmoImageRepresentation small,
                         NexmoImageRepresentation medium, NexmoImageRepresentation large, NexmoConversation conversation,
                         Map<MessageState, List<MemberForMessageStateBundle>> memberStates) {
        super(NexmoEventType.ATTACHMENT, id, timestamp, member, conversation);
        this.small = small;
        this.medium = medium;
        this.large = large;
        this.memberStates = memberStates == null ? new HashMap<>() : memberStates;
    }

    public NexmoImageRepresentation getSmall() {
        return small;
    }

    public NexmoImageRepresentation getMedium() {
        return medium;
    }

    public NexmoImageRepresentation getLarge() {
        return large;
    }
}
