// Stand-in for the messaging client SDK (not served): receives the core client's Message events.
package conversation;

import com.obrenor.clientcore.model.events.MessageEvent;

public interface MessageEventListener {
    void onEvent(MessageEvent event);
}
