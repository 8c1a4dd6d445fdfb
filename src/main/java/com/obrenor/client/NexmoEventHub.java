/*
 * Relays core events to registered client listeners, with one broadcaster per event kind: message,
 * member, media, media action, typing, DTMF, leg status and custom. The constructor registers each
 * broadcaster's coreListener with the client's API client. When the core fires a coreListener,
 * that broadcaster's dispatchEvent takes the class-wide lock and calls each registered listener in
 * turn on the delivering thread. Because the lock is static, listener loops of all kinds and of
 * every hub instance never overlap, and a slow listener holds up every other event.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.DTMFEvent;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.TypingEvent;

import conversation.CustomEventListener;
import conversation.DTMFEventListener;
import conversation.LegStatusEventListener;
import conversation.MediaActionEventListener;
import conversation.MediaEventListener;
import conversation.MemberEventListener;
import conversation.MessageEventListener;
import conversation.TypingEventListener;

/**
 * The NexmoEventHub is a simple event relay. It takes core events and passes them
 * on to the registered listeners.
 */
public class NexmoEventHub {

    private static final Object lock = new Object();

    /**
     * Lets other package code synchronize on the same monitor that every dispatch loop holds, so
     * such work cannot interleave with a listener loop.
     */
    static Object getLock() {
        return lock;
    }

    /**
     * Message Broadcaster.
     */
    private final EventBroadcaster<MessageEventListener, MessageEvent> messageEventBroadcaster =
            new EventBroadcaster<MessageEventListener, MessageEvent>() {
        // The body names its own field, messageEventBroadcaster. That name resolves only when an
        // event arrives, and by then the field is assigned, because the constructor registers
        // coreListener after all field initializers have run.
        @Override
        public void dispatchEvent(MessageEvent event) {
            synchronized (getLock()) {
                // Listeners run in insertion order while the lock is held. A listener that throws
                // ends the loop, so the listeners after it miss this event.
                for (MessageEventListener next : messageEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    /**
     * A listener added during a dispatch is not reached by the running loop, which keeps its
     * snapshot; it first sees the next event.
     */
    public void addMessageEventListener(MessageEventListener listener) {
        messageEventBroadcaster.addListener(listener);
    }

    /**
     * Member Broadcaster.
     */
    private final EventBroadcaster<MemberEventListener, MemberEvent> memberEventBroadcaster =
            new EventBroadcaster<MemberEventListener, MemberEvent>() {
        @Override
        public void dispatchEvent(MemberEvent event) {
            synchronized (getLock()) {
                for (MemberEventListener next : memberEventBroadcaster.listeners) {
                    // MemberEventListener's callback is onMemberEvent, the method the member
                    // listeners in this package implement.
                    next.onMemberEvent(event);
                }
            }
        }
    };

    public void addMemberEventListener(MemberEventListener listener) {
        memberEventBroadcaster.addListener(listener);
    }

    /**
     * Media Event Broadcaster.
     */
    private final EventBroadcaster<MediaEventListener, MediaEvent> mediaEventBroadcaster =
            new EventBroadcaster<MediaEventListener, MediaEvent>() {
        // Each broadcaster repeats this pattern over its own listener set, so a listener receives
        // only the event kind it was added for.
        @Override
        public void dispatchEvent(MediaEvent event) {
            synchronized (getLock()) {
                for (MediaEventListener next : mediaEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addMediaEventListener(MediaEventListener listener) {
        mediaEventBroadcaster.addListener(listener);
    }

    /**
     * MediaAction Broadcaster.
     */
    private final EventBroadcaster<MediaActionEventListener, MediaActionEvent> mediaActionEventBroadcaster =
            new EventBroadcaster<MediaActionEventListener, MediaActionEvent>() {
        @Override
        public void dispatchEvent(MediaActionEvent event) {
            synchronized (getLock()) {
                for (MediaActionEventListener next : mediaActionEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addMediaActionEventListener(MediaActionEventListener listener) {
        mediaActionEventBroadcaster.addListener(listener);
    }

    /**
     * Typing Event Broadcaster.
     */
    private final EventBroadcaster<TypingEventListener, TypingEvent> typingEventBroadcaster =
            new EventBroadcaster<TypingEventListener, TypingEvent>() {
        @Override
        public void dispatchEvent(TypingEvent event) {
            synchronized (getLock()) {
                for (TypingEventListener next : typingEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addTypingEventListener(TypingEventListener listener) {
        typingEventBroadcaster.addListener(listener);
    }

    /**
     * DTMF Event Broadcaster.
     */
    private final EventBroadcaster<DTMFEventListener, DTMFEvent> dtmfEventBroadcaster =
            new EventBroadcaster<DTMFEventListener, DTMFEvent>() {
        @Override
        public void dispatchEvent(DTMFEvent event) {
            synchronized (getLock()) {
                for (DTMFEventListener next : dtmfEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addDtmfEventListener(DTMFEventListener listener) {
        dtmfEventBroadcaster.addListener(listener);
    }

    /**
     * LegStatus Event Broadcaster.
     */
    private final EventBroadcaster<LegStatusEventListener, LegStatusEvent> legStatusEventBroadcaster =
            new EventBroadcaster<LegStatusEventListener, LegStatusEvent>() {
        @Override
        public void dispatchEvent(LegStatusEvent event) {
            synchronized (getLock()) {
                for (LegStatusEventListener next : legStatusEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addLegStatusEventListener(LegStatusEventListener listener) {
        legStatusEventBroadcaster.addListener(listener);
    }

    /**
     * Custom Event Broadcaster.
     */
    private final EventBroadcaster<CustomEventListener, CustomEvent> customEventBroadcaster =
            new EventBroadcaster<CustomEventListener, CustomEvent>() {
        @Override
        public void dispatchEvent(CustomEvent event) {
            synchronized (getLock()) {
                for (CustomEventListener next : customEventBroadcaster.listeners) {
                    next.onEvent(event);
                }
            }
        }
    };

    public void addCustomEventListener(CustomEventListener listener) {
        customEventBroadcaster.addListener(listener);
    }

    /**
     * Constructor. Sets a Listener for all of the broadcasters on the provided NexmoClient instance.
     * @param client the NexmoClient to set the listener on.
     */
    public NexmoEventHub(NexmoClient client) {
        // Field initializers have already built every broadcaster when this body runs, so each
        // coreListener passed in is non-null.
        client.getApiClient().registerToMessageEvents(messageEventBroadcaster.coreListener);
        client.getApiClient().registerToMemberEvents(memberEventBroadcaster.coreListener);
        // Media and media-action events share one registration call, and each is fed to its own
        // broadcaster.
        client.getApiClient().registerToMediaEvents(mediaEventBroadcaster.coreListener, mediaActionEventBroadcaster.coreListener);
        client.getApiClient().registerToTypingEvents(typingEventBroadcaster.coreListener);
        client.getApiClient().registerToDTMFEvents(dtmfEventBroadcaster.coreListener);
        client.getApiClient().registerToLegStatusEvents(legStatusEventBroadcaster.coreListener);
        // Custom-event listeners are fed by the core's SIP event registration.
        client.getApiClient().registerToSipEvents(customEventBroadcaster.coreListener);
    }
}
