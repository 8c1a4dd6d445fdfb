/*
 * Delivers client-level events to application listeners on Android's main thread. Each dispatch
 * method captures the event and listener in a Runnable and posts it to a Handler on the main
 * looper. The method therefore returns at once, and the listener runs later on the main thread,
 * with posts queued in the order they are made. Methods that pick a callback from a state or type
 * post nothing for values they do not handle.
 */
package com.obrenor.client;


import android.os.Handler;
import android.os.Looper;

import logging.DebugLogger;

class MainThreadDispatcher {

    private static final String logTag = "com.obrenor.client.c";

    /**
     * Parameters are final because the anonymous Runnable captures them; the listener later
     * receives exactly the objects passed here.
     */
    static void dispatchAttachmentEvent(final NexmoAttachmentEvent event, final NexmoMessageListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onAttachment(event);
            }
        });
    }

    /**
     * Carries no event: the posted task only calls onConversationExpired on the given
     * member-update listener.
     */
    static void dispatchSimpleEvent(final NexmoMemberUpdateListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onConversationExpired();
            }
        });
    }

    static void dispatchCustomEvent(final NexmoCustomEvent event, final NexmoCustomEventListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event);
            }
        });
    }

    static void dispatchDtmfEvent(final NexmoDTMFEvent event, final NexmoDtmfListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDtmfEvent(event);
            }
        });
    }

    static void dispatchDeliveredEvent(final NexmoDeliveredEvent event, final NexmoMessageListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDelivered(event);
            }
        });
    }

    static void dispatchDeletedEvent(final NexmoDeletedEvent event, final NexmoMessageListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onDeleted(event);
            }
        });
    }

    /**
     * The payload here is the NexmoCall itself, handed to onCall unchanged.
     */
    static void dispatchCallEvent(final NexmoCall call, final NexmoCallListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onCall(call);
            }
        });
    }

    static void dispatchLegStatusEvent(final NexmoLegStatusEvent event, final NexmoLegStatusListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onLegStatus(event);
            }
        });
    }

    /**
     * Only EARMUFF and SUSPEND have callbacks; any other action type falls to default and posts
     * nothing, so the listener is not called for it.
     */
    static void dispatchMediaActionEvent(final NexmoMediaActionEvent event, final NexmoMediaActionType type, final NexmoMediaActionListener listener) {
        switch (type) {
            case EARMUFF:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEarmuff(event);
                    }
                });
                break;
            case SUSPEND:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuspend(event);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * The callback is chosen from the event's own media state: ENABLE posts onEnabled, DISABLE
     * posts onDisabled, and any other state posts nothing.
     */
    static void dispatchMediaEvent(final NexmoMediaEvent event, final NexmoMediaListener listener) {
        switch (event.getMediaState()) {
            case ENABLE:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnabled(event);
                    }
                });
                break;
            case DISABLE:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDisabled(event);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * The state is passed separately from the event and alone selects the callback among LEFT,
     * JOINED and INVITED; any other state is dropped without posting.
     */
    static void dispatchMemberEvent(final NexmoMemberEvent event, final MemberState state, final NexmoMemberEventListener listener) {
        switch (state) {
            case LEFT:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLeft(event);
                    }
                });
                break;
            case JOINED:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onJoined(event);
                    }
                });
                break;
            case INVITED:
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInvited(event);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Logging happens inside the task, so the log line is written on the main thread just before
     * onMemberUpdated runs, not at the moment this method is called.
     */
    static void dispatchMemberUpdate(final NexmoMember member, final NexmoMemberUpdatedType type, final NexmoMemberUpdateListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                DebugLogger.debug(logTag, logTag + ":dispatchMemberUpdate member: " + member.toString() + " nexmoMemberUpdatedType: " + type);
                listener.onMemberUpdated(member, type);
            }
        });
    }

    static void dispatchConversationEvent(final NexmoConversation conversation, final NexmoConversationListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onConversation(conversation);
            }
        });
    }

    static void dispatchSeenEvent(final NexmoSeenEvent event, final NexmoMessageListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onSeen(event);
            }
        });
    }

    static void dispatchTextEvent(final NexmoTextEvent event, final NexmoMessageListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onText(event);
            }
        });
    }

    static void dispatchTypingEvent(final NexmoTypingEvent event, final NexmoTypingListener listener) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onTyping(event);
            }
        });
    }

    /**
     * A new Handler bound to the main looper is created for each post; because it is given that
     * looper explicitly, callers need no looper of their own and may call from any thread.
     */
    private static void postToMainThread(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
