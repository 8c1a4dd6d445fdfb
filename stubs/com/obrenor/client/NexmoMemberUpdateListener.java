// Stand-in for the messaging client SDK (not served): listens for the conversation expiring and for member changes.
package com.obrenor.client;

public interface NexmoMemberUpdateListener {

    void onConversationExpired();

    void onMemberUpdated(NexmoMember member, NexmoMemberUpdatedType type);
}
