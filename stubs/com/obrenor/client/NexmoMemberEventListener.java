// Stand-in for the messaging client SDK (not served): listens for members joining, being invited and leaving.
package com.obrenor.client;

public interface NexmoMemberEventListener {

    void onJoined(NexmoMemberEvent event);

    void onInvited(NexmoMemberEvent event);

    void onLeft(NexmoMemberEvent event);
}
