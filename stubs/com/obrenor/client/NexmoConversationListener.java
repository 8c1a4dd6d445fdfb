// Stand-in for the messaging client SDK (not served): receives a fetched conversation.
package com.obrenor.client;

public interface NexmoConversationListener {

    void onConversation(NexmoConversation conversation);
}
