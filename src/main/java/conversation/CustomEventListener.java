/*
 * Listener interface that receives CustomEvent objects through one onEvent method.
 */
package conversation;

import com.obrenor.clientcore.model.events.CustomEvent;

public interface CustomEventListener {
    void onEvent(CustomEvent event);
}
