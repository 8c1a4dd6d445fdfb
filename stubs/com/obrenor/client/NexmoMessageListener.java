// Stand-in for the messaging client SDK (not served): listens for messages and their receipts.
package com.obrenor.client;

public interface NexmoMessageListener {

    void onText(NexmoTextEvent event);

    void onAttachment(NexmoAttachmentEvent event);

    void onSeen(NexmoSeenEvent event);

    void onDelivered(NexmoDeliveredEvent event);

    void onDeleted(NexmoDeletedEvent event);
}
