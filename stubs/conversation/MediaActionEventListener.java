// Stand-in for the messaging client SDK (not served): receives the core client's MediaAction events.
package conversation;

import com.obrenor.clientcore.model.events.MediaActionEvent;

public interface MediaActionEventListener {
    void onEvent(MediaActionEvent event);
}
