/*
 * Listener interface that receives DTMFEvent objects through one onEvent method.
 */
package conversation;

import com.obrenor.clientcore.model.events.DTMFEvent;

public interface DTMFEventListener {
    void onEvent(DTMFEvent event);
}
