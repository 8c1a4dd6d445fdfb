// Stand-in for the messaging client SDK (not served): receives the core client's Typing events.
package conversation;

import com.obrenor.clientcore.model.events.TypingEvent;

public interface TypingEventListener {
    void onEvent(TypingEvent event);
}
