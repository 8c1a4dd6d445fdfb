// Stand-in for the messaging client SDK (not served): listens for leg status changes.
package com.obrenor.client;

public interface NexmoLegStatusListener {

    void onLegStatus(NexmoLegStatusEvent event);
}
