/*
 * Listener interface that receives LegStatusEvent objects through one onEvent method.
 */
package conversation;

import com.obrenor.clientcore.model.events.LegStatusEvent;

public interface LegStatusEventListener {
    void onEvent(LegStatusEvent event);
}
