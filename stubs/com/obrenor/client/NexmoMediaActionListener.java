// Stand-in for the messaging client SDK (not served): listens for earmuff and mute changes.
package com.obrenor.client;

public interface NexmoMediaActionListener {

    void onEarmuff(NexmoMediaActionEvent event);

    void onSuspend(NexmoMediaActionEvent event);
}
