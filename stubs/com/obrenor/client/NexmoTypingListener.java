// Stand-in for the messaging client SDK (not served): listens for typing changes.
package com.obrenor.client;

public interface NexmoTypingListener {

    void onTyping(NexmoTypingEvent event);
}
