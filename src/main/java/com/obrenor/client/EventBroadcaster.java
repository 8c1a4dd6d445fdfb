/*
 * Base for a typed listener fan-out: the core calls coreListener, which hands each event to the
 * subclass's dispatchEvent to forward to the registered listeners.
 */
package com.obrenor.client;

import conversation.EventListener;

import java.util.concurrent.CopyOnWriteArraySet;

abstract class EventBroadcaster<CoreEventListenerType, CoreEventType> {
    /**
     * Copy-on-write set: adding an equal listener twice keeps one copy, and a dispatch loop walks
     * a snapshot.
     */
    final CopyOnWriteArraySet<CoreEventListenerType> listeners = new CopyOnWriteArraySet<>();

    final EventListener<CoreEventType> coreListener = new EventListener<CoreEventType>() {
        @Override
        public void onEvent(CoreEventType event) {
            dispatchEvent(event);
        }
    };

    protected abstract void dispatchEvent(CoreEventType event);

    public void addListener(CoreEventListenerType listener) {
        listeners.add(listener);
    }
}
