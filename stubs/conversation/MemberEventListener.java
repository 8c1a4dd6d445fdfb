// Stand-in for the messaging client SDK (not served): receives the core client's Member events.
package conversation;

import com.obrenor.clientcore.model.events.MemberEvent;

public interface MemberEventListener {
    void onMemberEvent(MemberEvent event);
}
