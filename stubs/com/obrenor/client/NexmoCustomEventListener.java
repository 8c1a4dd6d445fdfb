// Stand-in for the messaging client SDK (not served): listens for custom events.
package com.obrenor.client;

public interface NexmoCustomEventListener {

    void onEvent(NexmoCustomEvent event);
}
