// Stand-in for the messaging client SDK (not served): listens for media being enabled and disabled.
package com.obrenor.client;

public interface NexmoMediaListener {

    void onEnabled(NexmoMediaEvent event);

    void onDisabled(NexmoMediaEvent event);
}
