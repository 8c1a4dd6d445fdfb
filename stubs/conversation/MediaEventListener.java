// Stand-in for the messaging client SDK (not served): receives the core client's Media events.
package conversation;

import com.obrenor.clientcore.model.events.MediaEvent;

public interface MediaEventListener {
    void onEvent(MediaEvent event);
}
