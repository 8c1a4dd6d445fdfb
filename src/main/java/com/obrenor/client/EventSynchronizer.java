/*
 * Delivers one conversation's events to per-type listeners in sequence order and fills gaps from
 * the server. It registers its own listeners on the event hub; each incoming event for this
 * conversation is appended to a deque by a task on a single-thread executor, and processing takes
 * events from the head. When the head event's id leaves a gap above both lastHandledId and
 * highestQueriedId, it requests the missing range, pushes the returned events in front and resumes
 * once the query's task releases the pending count. Handled events raise lastHandledId and go to
 * the builder-supplied listener for their type.
 */
package com.obrenor.client;

import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.DTMFEvent;
import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.TypingEvent;

import conversation.CoreConversationClient;
import conversation.CustomEventListener;
import conversation.DTMFEventListener;
import conversation.LegStatusEventListener;
import conversation.MediaActionEventListener;
import conversation.MediaEventListener;
import conversation.MemberEventListener;
import conversation.MessageEventListener;
import conversation.TypingEventListener;

import logging.DebugLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class EventSynchronizer {

    private static final String logTagPrefix = "com.obrenor.client.j";
    /**
     * Serves both as the page size of each gap query and as the most a query reaches past
     * lastHandledId.
     */
    private static final Integer defaultPageSize = 60;
    private final String conversationId;
    private final NexmoEventHub eventSource;
    private final CoreConversationClient apiClient;
    /**
     * Prefix plus this instance's hash in hex, so log lines from different synchronizers can be
     * told apart; EventQueryCallback logs under it too.
     */
    final String logTag;

    /**
     * Application listeners copied in by the builder; notifyOnEvent calls the one matching each
     * event's type.
     */
    private MemberEventListener memberListener;
    private MessageEventListener messageListener;
    private TypingEventListener typingListener;
    private MediaEventListener mediaListener;
    private MediaActionEventListener mediaActionListener;
    private DTMFEventListener dtmfListener;
    private LegStatusEventListener legStatusListener;
    private CustomEventListener customListener;

    /**
     * One worker thread with an unbounded queue, so tasks run one at a time in submission order;
     * the deque and counters below are changed from tasks on this thread.
     */
    final ThreadPoolExecutor executor;
    /**
     * Events waiting to be handled; the head is the next candidate, and query results are pushed
     * ahead of live events.
     */
    private final ArrayDeque<Event> pendingEvents;
    /**
     * Highest sequence id handled so far, starting at the sync-from id.
     */
    private Integer lastHandledId;
    /**
     * Events with a lower sequence id are discarded without being delivered.
     */
    private final Integer initialSyncId;
    /**
     * Top of the highest successful gap query; ids up to it are not queried again, even where the
     * server returned nothing for some of them.
     */
    private Integer highestQueriedId;
    /**
     * Counts open enqueue steps and in-flight queries; processing restarts only when it falls back
     * to zero, so nothing is handled while a gap query is outstanding.
     */
    private Integer pendingCount;
    final ConversationNotFoundListener notFoundListener;

    /**
     * Internal hub listeners: each one logs and enqueues, leaving conversation filtering and
     * ordering to enqueueEvent and the executor.
     */
    private final MemberEventListener memberEventListener = new MemberEventListener() {
        @Override
        public void onMemberEvent(MemberEvent event) {
            DebugLogger.debug(logTag, "received onMemberEvent");
            enqueueEvent(event);
        }
    };
    private final MessageEventListener messageEventListener = new MessageEventListener() {
        @Override
        public void onEvent(MessageEvent event) {
            DebugLogger.debug(logTag, "received onMessageEvent");
            enqueueEvent(event);
        }
    };
    private final TypingEventListener typingEventListener = new TypingEventListener() {
        @Override
        public void onEvent(TypingEvent event) {
            DebugLogger.debug(logTag, "received onTypingEvent");
            enqueueEvent(event);
        }
    };
    private final MediaEventListener mediaEventListener = new MediaEventListener() {
        @Override
        public void onEvent(MediaEvent event) {
            DebugLogger.debug(logTag, "received onMediaEvent");
            enqueueEvent(event);
        }
    };
    private final MediaActionEventListener mediaActionEventListener = new MediaActionEventListener() {
        @Override
        public void onEvent(MediaActionEvent event) {
            DebugLogger.debug(logTag, "received onMediaActionEvent");
            enqueueEvent(event);
        }
    };
    private final DTMFEventListener dtmfEventListener = new DTMFEventListener() {
        @Override
        public void onEvent(DTMFEvent event) {
            DebugLogger.debug(logTag, "received onDTMFEvent");
            enqueueEvent(event);
        }
    };
    private final LegStatusEventListener legStatusEventListener = new LegStatusEventListener() {
        @Override
        public void onEvent(LegStatusEvent event) {
            DebugLogger.debug(logTag, "received onLegStatusEvent");
            enqueueEvent(event);
        }
    };
    private final CustomEventListener customEventListener = new CustomEventListener() {
        @Override
        public void onEvent(CustomEvent event) {
            DebugLogger.debug(logTag, "received onCustomEvent");
            enqueueEvent(event);
        }
    };


    /**
     * Collects the sync-from sequence id and the per-type listeners, then builds a synchronizer,
     * which registers with the hub as it is constructed.
     */
    static class EventSynchronizerBuilder {

        private static final String logTag = "com.obrenor.client.j$m";
        private final NexmoEventHub eventSource;
        final CoreConversationClient apiClient;
        private final String conversationId;
        private final ConversationNotFoundListener notFoundListener;
        private Integer sequenceId;
        private MemberEventListener memberListener;
        private MessageEventListener messageListener;
        private TypingEventListener typingListener;
        private MediaEventListener mediaListener;
        private MediaActionEventListener mediaActionListener;
        private DTMFEventListener dtmfListener;
        private LegStatusEventListener legStatusListener;
        private CustomEventListener customListener;

        EventSynchronizerBuilder(NexmoEventHub eventSource, CoreConversationClient coreClient, String conversationId, ConversationNotFoundListener notFoundListener) {
            this.eventSource = eventSource;
            this.apiClient = coreClient;
            this.conversationId = conversationId;
            this.notFoundListener = notFoundListener;
        }

        EventSynchronizer build() {
            DebugLogger.debug(logTag, "build");
            // With no sync-from id set, sync starts at 0, so no event is dropped as too old and
            // ids are expected from 1 upward.
            Integer safeSequenceId = sequenceId != null ? sequenceId : 0;
            EventSynchronizer result = new EventSynchronizer(eventSource, apiClient, conversationId, safeSequenceId, notFoundListener);
            // Listeners not set on the builder stay null here.
            result.memberListener = memberListener;
            result.messageListener = messageListener;
            result.typingListener = typingListener;
            result.mediaListener = mediaListener;
            result.mediaActionListener = mediaActionListener;
            result.dtmfListener = dtmfListener;
            result.legStatusListener = legStatusListener;
            result.customListener = customListener;
            return result;
        }

        EventSynchronizerBuilder setCustomListener(CustomEventListener customListener) {
            DebugLogger.debug(logTag, "setLegStatusListener");
            this.customListener = customListener;
            return this;
        }

        EventSynchronizerBuilder setDtmfListener(DTMFEventListener dtmfListener) {
            DebugLogger.debug(logTag, "setDTMFListener");
            this.dtmfListener = dtmfListener;
            return this;
        }

        EventSynchronizerBuilder setLegStatusListener(LegStatusEventListener legStatusListener) {
            DebugLogger.debug(logTag, "setLegStatusListener");
            this.legStatusListener = legStatusListener;
            return this;
        }

        EventSynchronizerBuilder setMediaActionListener(MediaActionEventListener mediaActionListener) {
            DebugLogger.debug(logTag, "setMediaActionListener");
            this.mediaActionListener = mediaActionListener;
            return this;
        }

        EventSynchronizerBuilder setMediaListener(MediaEventListener mediaListener) {
            DebugLogger.debug(logTag, "setMediaListener");
            this.mediaListener = mediaListener;
            return this;
        }

        EventSynchronizerBuilder setMemberListener(MemberEventListener memberListener) {
            DebugLogger.debug(logTag, "setMemberListener");
            this.memberListener = memberListener;
            return this;
        }

        EventSynchronizerBuilder setMessageListener(MessageEventListener messageListener) {
            DebugLogger.debug(logTag, "setMessageListener");
            this.messageListener = messageListener;
            return this;
        }

        EventSynchronizerBuilder setSequenceIdToSyncFrom(Integer sequenceIdToSyncFrom) {
            DebugLogger.debug(logTag, "setSequenceIdToSyncFrom");
            this.sequenceId = sequenceIdToSyncFrom;
            return this;
        }

        EventSynchronizerBuilder setTypingListener(TypingEventListener typingListener) {
            DebugLogger.debug(logTag, "setTypingListener");
            this.typingListener = typingListener;
            return this;
        }
    }

    /**
     * Looks at the head of the deque and either drops it, starts a gap query or handles it.
     * Dropping and handling recurse through doneProcessingEvent, so one call drains the deque
     * until it is empty or a query starts.
     */
    private void processNextEvent() {
        Event nextEvent = pendingEvents.peekFirst();
        if (nextEvent == null) {
            return;
        }

        DebugLogger.debug(logTag, "Processing " + nextEvent.getSequenceId().toString() + " of type " + nextEvent.getClass().getSimpleName() + ", syncingFrom: " + initialSyncId.toString() + ", currentHandled: " + lastHandledId.toString() + ", maxQueried: " + highestQueriedId.toString());
        if (nextEvent.getSequenceId() < initialSyncId) { //ignore events before sync start
            doneProcessingEvent(nextEvent);
            return;
        }

        // Example: with lastHandledId 10 and highestQueriedId 10, a head of 100 starts a query for
        // 11..70 and stays at the head until the results come back.
        if (isMissingEventsFromEvent(nextEvent)) {
            queryMissingEvents(nextEvent.getSequenceId() - 1);
        } else {
            handleEvent(nextEvent);
        }
    }

    /**
     * Requests ids from lastHandledId+1 through queryEnd: lastHandledId 10 and eventNumber 99 give
     * min(99, 70) = 70, so the range is 11..70, and a null eventNumber takes the full page. The
     * pending count is raised before the call and lowered only by the task the callback queues,
     * which holds back processing until the result is merged.
     */
    private void queryMissingEvents(final Integer eventNumber) {
        DebugLogger.debug(logTag, "queryEventsFromServerUpToEndId");

        incrementPendingCount();
        // fetch at most one page past the last handled event
        Integer queryEndMax = lastHandledId + defaultPageSize;
        Integer queryEnd = (eventNumber != null ? Math.min(eventNumber, queryEndMax) : queryEndMax);

        apiClient.getEvents(conversationId, lastHandledId + 1, queryEnd, defaultPageSize, null, null, null,
                new EventQueryCallback(this, queryEnd));
    }

    /**
     * Called once from the constructor; from then on the hub feeds events of these eight types,
     * and enqueueEvent drops those of other conversations.
     */
    private void registerListeners() {
        DebugLogger.debug(logTag, "registerCoreEvents");
        eventSource.addMemberEventListener(memberEventListener);
        eventSource.addMessageEventListener(messageEventListener);
        eventSource.addTypingEventListener(typingEventListener);
        eventSource.addMediaEventListener(mediaEventListener);
        eventSource.addMediaActionEventListener(mediaActionEventListener);
        eventSource.addDtmfEventListener(dtmfEventListener);
        eventSource.addLegStatusEventListener(legStatusEventListener);
        eventSource.addCustomEventListener(customEventListener);
    }

    /**
     * Copies into a new list and sorts that list by ascending sequence id, leaving the input
     * collection unchanged.
     */
    private List<Event> sortEventsById(Collection<Event> events) {
        List<Event> listEvents = new ArrayList<Event>(events);
        Collections.sort(listEvents, new Comparator<Event>() {
            @Override
            public int compare(Event e1, Event e2) {
                return e1.getSequenceId().compareTo(e2.getSequenceId());
            }
        });
        return listEvents;
    }

    private void incrementPendingCount() {
        pendingCount += 1;
    }

    /**
     * Only raises the mark; a null or smaller value leaves it as it is.
     */
    final void updateHighestQueried(Integer queried) {
        DebugLogger.debug(logTag, "updateHighestQueried");
        if (queried != null && queried > highestQueriedId) {
            highestQueriedId = queried;
        }
    }

    /**
     * Walks the sorted list backward, pushing each event onto the front, so the events end up in
     * ascending order ahead of what was queued: [11,12,13] onto [100] gives [11,12,13,100].
     */
    private void addSortedQueryEvents(List<Event> events) {
        DebugLogger.debug(logTag, "addSortedQueryEvents");
        for (int i = events.size() - 1; i >= 0; i--) {
            pendingEvents.addFirst(events.get(i));
        }
    }

    /**
     * Removes the finished event from the deque, then moves on to the next head.
     */
    private void doneProcessingEvent(Event event) {
        DebugLogger.debug(logTag, "doneProcessingEvent");
        pendingEvents.remove(event);
        processNextEvent();
    }

    /**
     * Called when an enqueue step or a query finishes; reaching zero resumes processing at the
     * head.
     */
    final void decrementPendingCount() {
        pendingCount -= 1;
        if (pendingCount == 0) {
            processNextEvent();
        }
    }

    /**
     * Filters out other conversations on the calling thread, then appends on the executor. The
     * increment and decrement around addLast start processing only when nothing else is pending;
     * while a query is in flight the count goes from 1 to 2 and back to 1, and the event waits.
     */
    private void enqueueEvent(final Event event) {
        if (!isForConversation(event)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                incrementPendingCount();
                pendingEvents.addLast(event);
                decrementPendingCount();
            }
        });

    }

    /**
     * Message events are delivered even when their id is not above lastHandledId, other types only
     * when it is; either way lastHandledId only rises.
     */
    private void handleEvent(Event event) {
        DebugLogger.debug(logTag, "handleEvent");
        if (event.getSequenceId() > lastHandledId || (event instanceof MessageEvent)) {
            DebugLogger.debug(logTag, "Handling " + event.getSequenceId().toString() + " of type " + event.getClass().getSimpleName());
            notifyOnEvent(event);
        }
        if (event.getSequenceId() > lastHandledId) {
            lastHandledId = event.getSequenceId();
        }
        doneProcessingEvent(event);
    }

    /**
     * Merges a query's events in ascending order at the front of the deque and returns the highest
     * sequence id, or null for a null or empty result.
     */
    final Integer handleEventsFromQuery(Collection<Event> events) {
        DebugLogger.debug(logTag, "handleEventsFromQuery");
        if (events == null || events.isEmpty()) {
            return null;
        }

        List<Event> sortedEvents = sortEventsById(events);
        addSortedQueryEvents(sortedEvents);

        return sortedEvents.get(sortedEvents.size() - 1).getSequenceId();
    }

    private boolean isForConversation(Event event) {
        return conversationId.equals(event.getConversationId());
    }

    /**
     * A gap counts only if the id skips past both lastHandledId+1 and highestQueriedId+1: with
     * lastHandledId 65 and highestQueriedId 70, event 68 is handled directly, while event 75
     * starts a query.
     */
    private boolean isMissingEventsFromEvent(Event event) {
        DebugLogger.debug(logTag, "isMissingEventsFromEvent");
        Integer eventSequence = event.getSequenceId();
        return (eventSequence > lastHandledId + 1) && (eventSequence > highestQueriedId + 1);
    }

    /**
     * Dispatches on the event type to the matching listener, casting to the subtype; types outside
     * these eight cases are not delivered.
     */
    private void notifyOnEvent(Event event) {
        DebugLogger.debug(logTag, "notifyOnEvent, id: " + event.getSequenceId().toString() + " ,type: " + event.getClass().getSimpleName());
        switch (event.getType()) {
            case MEMBER:
                memberListener.onMemberEvent((MemberEvent) event);
                break;
            case MESSAGE:
                messageListener.onEvent((MessageEvent) event);
                break;
            case TYPING:
                typingListener.onEvent((TypingEvent) event);
                break;
            case MEDIA:
                mediaListener.onEvent((MediaEvent) event);
                break;
            case MEDIA_ACTION:
                mediaActionListener.onEvent((MediaActionEvent) event);
                break;
            case DTMF:
                dtmfListener.onEvent((DTMFEvent) event);
                break;
            case LEG_STATUS_UPDATE:
                legStatusListener.onEvent((LegStatusEvent) event);
                break;
            case CUSTOM:
                customListener.onEvent((CustomEvent) event);
                break;
        }
    }

    /**
     * The start id seeds lastHandledId, initialSyncId and highestQueriedId alike, so no range
     * below it is ever queried; registration with the hub comes last, after all state is set.
     */
    private EventSynchronizer(NexmoEventHub eventSource, CoreConversationClient apiClient, String conversationId, Integer startSequenceOrNull, ConversationNotFoundListener notFoundListener) {
        this.conversationId = conversationId;
        this.eventSource = eventSource;
        this.apiClient = apiClient;
        this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        this.pendingEvents = new ArrayDeque<>();
        this.lastHandledId = startSequenceOrNull;
        this.initialSyncId = startSequenceOrNull;
        this.highestQueriedId = startSequenceOrNull;
        this.pendingCount = 0;
        this.notFoundListener = notFoundListener;
        this.logTag = logTagPrefix + "@" + Integer.toHexString(hashCode());

        registerListeners();
    }
}
