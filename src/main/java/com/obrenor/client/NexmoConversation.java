/*
 * Wraps one conversation for the client. It keeps the conversation's identity fields, a member
 * synchronizer holding its members, and an event synchronizer that delivers incoming core events
 * to the private listener fields. Each listener converts a core event into a Nexmo event,
 * resolving the sender through findMember, and hands it to every registered public listener
 * through MainThreadDispatcher. Member, media, media action and leg status events are passed to
 * the member synchronizer first, so member state is updated. Outgoing actions such as sending
 * text, typing or enabling media go through the client's API client with this conversation's id
 * and the current member's id.
 */
package com.obrenor.client;


import com.obrenor.clientcore.model.enums.MediaStreamType;
import com.obrenor.clientcore.model.enums.MessageType;
import conversation.ApiCallback;
import conversation.CustomEventListener;
import conversation.DTMFEventListener;
import conversation.LegStatusEventListener;
import conversation.MediaActionEventListener;
import conversation.MediaEventListener;
import conversation.MemberEventListener;
import conversation.MessageEventListener;
import conversation.TypingEventListener;
import conversation2.ConversationApiError;
import nexmo.NexmoApiError;
import nexmo.Callback2;
import logging.DebugLogger;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.DTMFEvent;
import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.TypingEvent;
import com.obrenor.clientcore.model.member.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A conversation with its members and events.
 */
public class NexmoConversation implements Parcelable, Comparable<NexmoConversation> {

    /**
     * Conversation id, sent with every API call and passed to the event synchronizer as the
     * conversation it follows.
     */
    private final String id;
    private final String name;
    private final String displayName;
    /**
     * Creation timestamp kept as text; compareTo parses it with the pattern
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     */
    private final String creationDate;
    /**
     * Sequence id of the last known event, as a string. Both constructors pass Integer.valueOf of
     * it to the event synchronizer as the point to sync from, so a null or non-numeric value
     * throws NumberFormatException during construction.
     */
    private final String lastEventId;
    /**
     * Built in each constructor with the private listeners declared below; it is the source of
     * every incoming event this class forwards.
     */
    private final EventSynchronizer eventsSynchronizer;

    /**
     * Not final because the main constructor creates it only when the client has a user.
     * findMember, getMembers, getMyMember and the event listeners all read it.
     */
    private NexmoMemberSynchronizer memberSynchronizer;

    /**
     * Public listener sets. Because they are HashSets, adding the same listener twice registers it
     * once, and the order in which listeners are called is not defined. Conversation listeners
     * receive member updates and the conversation-not-found signal.
     */
    private final Set<NexmoMemberUpdateListener> conversationListeners = new HashSet<NexmoMemberUpdateListener>();
    private final Set<NexmoMessageListener> messageEventListeners = new HashSet<NexmoMessageListener>();
    private final Set<NexmoMemberEventListener> memberEventListeners = new HashSet<NexmoMemberEventListener>();
    private final Set<NexmoMediaListener> mediaEventListeners = new HashSet<NexmoMediaListener>();
    private final Set<NexmoMediaActionListener> mediaActionEventListeners = new HashSet<NexmoMediaActionListener>();
    private final Set<NexmoTypingListener> typingEventListeners = new HashSet<NexmoTypingListener>();
    private final Set<NexmoDtmfListener> dtmfEventListeners = new HashSet<NexmoDtmfListener>();
    private final Set<NexmoLegStatusListener> legStatusEventListeners = new HashSet<NexmoLegStatusListener>();
    private final Set<NexmoCustomEventListener> customEventListeners = new HashSet<NexmoCustomEventListener>();

    /**
     * The main constructor appends the instance's identity hash to this, so log lines from
     * different conversation objects can be told apart; the parcel constructor keeps the plain
     * class name.
     */
    private String logTag = NexmoConversation.class.getName();
    /**
     * Bridges the member synchronizer's updates to conversationListeners. It is created in each
     * constructor and attached to the synchronizer when one exists.
     */
    private final NexmoMemberSynchronizer.MemberUpdateListener memberSynchronizerListener;

    /**
     * Looks a member up by id in the member synchronizer. A null id returns null without touching
     * the synchronizer, so events without a sender id resolve to a null member.
     */
    private NexmoMember findMember(String uuid) {
        if (uuid == null) {
            return null;
        }

        return memberSynchronizer.getMember(uuid);
    }

    /**
     * Orders conversations by creation time, so sorting puts the oldest first. Both strings are
     * parsed with the same pattern and the default time zone, because 'Z' is matched as a literal
     * letter, so their relative order is kept. If either string fails to parse, the exception is
     * printed and 0 is returned, so those two conversations compare as equal.
     */
    @Override
    public int compareTo(NexmoConversation another) {
        // A fresh formatter is made on each call; SimpleDateFormat is not thread-safe, so it is
        // not shared between calls.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        int compareTo = 0;
        try {
            Date date = sdf.parse(this.creationDate);
            Date anotherDate = sdf.parse(another.creationDate);
            compareTo = date.compareTo(anotherDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return compareTo;
    }

    /**
     * Delete this conversation.
     */
    public void delete() {
        // Fire-and-forget: no callback is passed, so the caller gets no result from this method,
        // and the local listeners and member state are left as they are.
        NexmoClient.getInstance().getApiClient().deleteConversation(id);
    }

    /**
     * Enable media for the current member of this conversation.
     */
    public void enableMedia() {
        // Media is only started for a known current member; without one the request is logged as
        // an error and dropped.
        if (getMyMember() == null) {
            DebugLogger.error(logTag, "enableMedia myMember is null in conversation:" + this.id);
            return;
        }
        NexmoClient.getInstance().getApiClient().startMedia(id,getMyMember().getMemberId(), MediaStreamType.SEND_RECEIVE, MediaStreamType.NONE);
    }

    /**
     * Delegates to the member synchronizer, which the member, media, media action and leg status
     * listeners below keep updated from incoming events.
     */
    public Collection<NexmoMember> getMembers() {
        return this.memberSynchronizer.getMembers();
    }

    /**
     * get the ID of the conversation
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * get the display name of the conversation
     *
     * @return Display Name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the events asynchronously for this conversation.
     */
    public void getEvents(Integer pageSize, NexmoPageOrder order, String eventType, Callback2<NexmoEventPage> callback) {

        DebugLogger.debug(logTag, logTag + "getEvents() pageSize:" + pageSize + " order:" + order + " event_type:" + eventType);

        // Only page size, order and event type are forwarded; the other query parameters are
        // passed as null. Each core event on the page is converted through toNexmoEvent of this
        // conversation, so senders are resolved against its current members.
        NexmoClient.getInstance().getApiClient().getEvents(id,
                null,
                null,
                pageSize,
                null,
                order,
                eventType,
                new ApiCallback<PageResponse<Event>>() {
                    @Override
                    public void onError(ConversationApiError e) {
                        DebugLogger.debug(logTag, logTag + " getEvents onError() " + e);

                        // Core errors are wrapped with NexmoApiError.fromException before they
                        // reach the caller.
                        callback.onError(NexmoApiError.fromException(e));
                    }

                    @Override
                    public void onSuccess(PageResponse<Event> coreEventPage) {
                        DebugLogger.debug(logTag, logTag + " getEvents onSuccess() " + coreEventPage);
                        // The page holds the converted events together with a reference to this
                        // conversation.
                        callback.onSuccess(new NexmoEventPage(NexmoEventPage.convertEvents(coreEventPage, NexmoConversation.this), NexmoConversation.this));
                    }
                });
    }

    /**
     * get the current member for the conversation
     *
     * @return NexmoMember representing the current user
     */
    public NexmoMember getMyMember() {
        // The current user's member as the synchronizer knows it. When this is null, the send and
        // typing methods send a null member id.
        return memberSynchronizer.getSelfMember();
    }

    /**
     * Internal method to convert an event from the core library to an event in the conversation client library
     */
    NexmoEvent toNexmoEvent(Event event) {
        DebugLogger.debug(logTag, "nexmoEventFromCoreEvent");
        NexmoMember member = findMember(event.getFromMemberId());
        NexmoEvent nexmoEvent;

        switch (NexmoEvent.toEventType(event)) {
            case TEXT:
                MessageEvent textEvent = (MessageEvent) event;
                nexmoEvent = new NexmoTextEvent(
                    event.getSequenceId(),
                    event.getTimestamp(),
                    member,
                    textEvent.getContent(),
                    this, textEvent.getEventState());
                break;
            case ATTACHMENT:
                MessageEvent attachmentEvent = (MessageEvent) event;
                // The three sizes map thumbnail to small, medium to medium and original to large.
                NexmoImageRepresentation small = new NexmoImageRepresentation(attachmentEvent.getImageRepresentation().getThumbnail());
                NexmoImageRepresentation medium = new NexmoImageRepresentation(attachmentEvent.getImageRepresentation().getMedium());
                NexmoImageRepresentation large = new NexmoImageRepresentation(attachmentEvent.getImageRepresentation().getOriginal());
                nexmoEvent = new NexmoAttachmentEvent(
                    event.getSequenceId(),
                    event.getTimestamp(),
                    member,
                    small,
                    medium,
                    large,
                    this, attachmentEvent.getEventState());
                break;
            case TYPING:
                nexmoEvent = new NexmoTypingEvent(
                    event.getSequenceId(),
                    event.getTimestamp(),
                    member,
                    NexmoTypingState.fromValue(((TypingEvent) event).getTypingState().getValue()),
                    this);
                break;
            case MEMBER:
                // Two members are involved here. The sender comes from the from-member id, and
                // setMember attaches the member the event is about, looked up by getMemberId. For
                // an event from A whose member id is B, A is the sender and B is the event's
                // member; either is null if not found.
                MemberEvent memberEvent = (MemberEvent) event;
                NexmoMemberEvent nexmoMemberEvent = new NexmoMemberEvent(
                    memberEvent, member, this);
                NexmoMember invitedMember = findMember(memberEvent.getMemberId());
                nexmoMemberEvent.setMember(invitedMember);
                nexmoEvent = nexmoMemberEvent;
                break;
            case LEG_STATUS:
                nexmoEvent = new NexmoLegStatusEvent((LegStatusEvent) event, member, this);
                break;
            case CUSTOM:
                nexmoEvent = new NexmoCustomEvent((CustomEvent) event, member, this);
                break;
            // Delivered and seen receipts carry the id of the message they refer to, taken from
            // the message event's ref event id.
            case EVENT_DELIVERED:
                nexmoEvent = new NexmoDeliveredEvent(
                    event.getSequenceId(),
                    event.getTimestamp(),
                    member,
                    ((MessageEvent) event).getRefEventId(),
                    this);
                break;
            case EVENT_SEEN:
                nexmoEvent = new NexmoSeenEvent
                    (event.getSequenceId(),
                     event.getTimestamp(),
                     member,
                     ((MessageEvent) event).getRefEventId(),
                     this);
                break;
            case MEDIA:
                nexmoEvent = new NexmoMediaEvent(
                        event.getSequenceId(),
                        event.getTimestamp(),
                        member,
                        NexmoMediaType.fromValue(((MediaEvent) event).getMediaType()),
                        NexmoMediaState.fromValue(((MediaEvent) event).getMediaState()),
                        this);
                break;
            case MEDIA_ACTION:
                nexmoEvent = new NexmoMediaActionEvent(
                        event.getSequenceId(),
                        event.getTimestamp(),
                        member,
                        NexmoMediaActionType.fromValue(((MediaActionEvent) event).getMediaActionEventType()),
                        NexmoMediaActionState.fromValue(((MediaActionEvent) event).getMediaActionState()),
                        this);
                break;
            // Any event type not handled above becomes a plain event of type UNKNOWN with the same
            // sequence id, timestamp and sender.
            default:
                nexmoEvent = new NexmoEvent(
                    NexmoEventType.UNKNOWN,
                    event.getSequenceId(),
                    event.getTimestamp(),
                    member,
                    this);
        }
        return nexmoEvent;
    }

    /**
     * send a text message to the conversation with additional data
     *
     * @param textMessageContent the text to send
     * @param data the additional data to send
     * @param callback the object to receive the result of the send
     */
    public void sendTextWithData(String textMessageContent, HashMap<String, Object> data, final Callback2<Void> callback) {
        DebugLogger.debug(logTag, logTag + ":sendText() with text: " + textMessageContent + " data" + data);
        // The request is sent even without a current member, with a null member id. Success and
        // error are both relayed to the caller, with errors wrapped as NexmoApiError.
        NexmoClient.getInstance().getApiClient().sendTextWithData(
                this.id,
                this.getMyMember() != null ? this.getMyMember().getMemberId() : null,
                textMessageContent,
                data,
                new ApiCallback<Void>() {

                    @Override
                    public void onError(ConversationApiError error) {
                        callback.onError(NexmoApiError.fromException(error));

                    }

                    @Override
                    public void onSuccess(Void issue) {
                        callback.onSuccess(issue);
                    }
                });
    }

    /**
     * Send a text message to the conversation.
     */
    public void sendText(String textMessageContent, final Callback2<Void> callback) {
        DebugLogger.debug(logTag, logTag + ":sendText() with text: " + textMessageContent);
        // The member id is null when the synchronizer has no self member; the request is still
        // made with it.
        String myMemberUUID = this.getMyMember() != null ? this.getMyMember().getMemberId() : null;
        NexmoClient.getInstance().getApiClient().sendTextMessage(
                this.id,
                myMemberUUID,
                textMessageContent,
                new ApiCallback<Void>() {

                    @Override
                    public void onError(ConversationApiError error) {
                        DebugLogger.debug(logTag, logTag + ":sendText:onError() with error: " + error);
                        callback.onError(NexmoApiError.fromException(error));

                    }

                    @Override
                    public void onSuccess(Void issue) {
                        DebugLogger.debug(logTag, logTag + ":sendText:onSuccess()");
                        // Success is reported with null, since the Void result carries no value.
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Send a custom event of the given type, with its data, to the conversation.
     */
    public void sendCustomEvent(String customType, HashMap<String, Object> data, final Callback2<Void> callback) {
        DebugLogger.debug(logTag, logTag + ":sendCustomEvent() with type: " + customType);
        String myMemberUUID = this.getMyMember() != null ? this.getMyMember().getMemberId() : null;
        // Same flow as sendText, with the custom type and data map passed through unchanged and
        // errors wrapped as NexmoApiError.
        NexmoClient.getInstance().getApiClient().sendCustomEvent(this.id, myMemberUUID, customType, data,
                new ApiCallback<Void>() {

                    @Override
                    public void onError(ConversationApiError error) {
                        callback.onError(NexmoApiError.fromException(error));
                    }

                    @Override
                    public void onSuccess(Void issue) {
                        callback.onSuccess(null);
                    }
                });
    }

    /**
     * Turn on the typing indicator
     */
    public void startTyping() {
        DebugLogger.debug(logTag, logTag + ":startTyping()");
        // Fire-and-forget with no callback. When there is no current member, a null member id is
        // sent.
        NexmoClient.getInstance().getApiClient().sendTypingTextOn(this.id, this.getMyMember() != null ? this.getMyMember().getMemberId() : null);
    }

    /**
     * Turn off the typing indicator
     */
    public void stopTyping() {
        DebugLogger.debug(logTag, logTag + ":stopTyping()");
        // Mirrors startTyping, sending the typing-off signal instead; it needs no earlier
        // startTyping call.
        NexmoClient.getInstance().getApiClient().sendTypingTextOff(this.id, this.getMyMember() != null ? this.getMyMember().getMemberId() : null);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the contents mask is 0.
        return 0;
    }

    /**
     * Compares the identity fields and the member synchronizer. id, name and creationDate are
     * compared by calling equals on this side, so they are expected to be non-null there, while
     * displayName, lastEventId and the synchronizer may be null. The listener sets and the event
     * synchronizer take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NexmoConversation that = (NexmoConversation) o;

        if (!id.equals(that.id)) return false;
        if (!name.equals(that.name)) return false;
        if (!Objects.equals(displayName, that.displayName)) return false;
        if (!creationDate.equals(that.creationDate)) return false;
        if (!Objects.equals(lastEventId, that.lastEventId)) return false;
        return Objects.equals(memberSynchronizer, that.memberSynchronizer);
    }

    /**
     * Combines id, name, displayName, creationDate and lastEventId by multiplying by 31 at each
     * step, with a null counting as 0. For example, if id hashes to 1, name to 2, creationDate to
     * 3 and the other two are null, the steps give 1, 33, 1023, 31716, then 983196. The member
     * synchronizer is left out, which stays consistent with equals, because objects equal there
     * already match on these five fields.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + creationDate.hashCode();
        result = 31 * result + (lastEventId != null ? lastEventId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Starts with logTag, which includes the identity hash on instances from the main
        // constructor; members and listeners are not printed.
        return logTag + "{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", lastEventId='" + lastEventId + '\'' +
                '}';
    }

    /**
     * Add a custom event listener to the conversation.
     *
     * @param customHandler The listener to add
     */
    public void addCustomEventListener(NexmoCustomEventListener customHandler) {
        this.customEventListeners.add(customHandler);
    }

    /**
     * Add a DTMF event listener to the conversation.
     *
     * @param dtmfHandler The DTMF listener to add
     */
    public void addDtmfEventListener(NexmoDtmfListener dtmfHandler) {
        this.dtmfEventListeners.add(dtmfHandler);
    }

    /**
     * Remove every listener added to the conversation.
     */
    public void removeAllListeners() {
        // Clears all nine public listener sets. The private listeners stay registered with the
        // event synchronizer, so incoming events are still received and applied to the member
        // synchronizer, just not forwarded to anyone.
        conversationListeners.clear();
        messageEventListeners.clear();
        memberEventListeners.clear();
        mediaEventListeners.clear();
        mediaActionEventListeners.clear();
        typingEventListeners.clear();
        dtmfEventListeners.clear();
        legStatusEventListeners.clear();
        customEventListeners.clear();
    }

    /**
     * Writes id, name, displayName, creationDate, lastEventId and the member synchronizer in that
     * order, and the parcel constructor reads them back in the same order. Listeners and the event
     * synchronizer are not written; the parcel constructor rebuilds the event synchronizer, and
     * public listeners must be added again.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(displayName);
        out.writeString(creationDate);
        out.writeString(lastEventId);
        out.writeParcelable(memberSynchronizer, flags);
    }

    /**
     * Android's unparcelling entry point. createFromParcel goes through the private parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<NexmoConversation> CREATOR = new Parcelable.Creator<NexmoConversation>() {
        public NexmoConversation createFromParcel(Parcel in) {

            return new NexmoConversation(in);
        }

        public NexmoConversation[] newArray(int size) {
            return new NexmoConversation[size];
        }
    };

    /**
     * Add a message event listener to the conversation.
     *
     * @param messageHandler The listener to add
     */
    public void addMessageEventListener(NexmoMessageListener messageHandler) {
        this.messageEventListeners.add(messageHandler);
    }

    /**
     * Add a conversation listener to the conversation.
     *
     * @param listener The listener to add
     */
    public void addConversationListener(NexmoMemberUpdateListener listener) {
        // Conversation listeners get member updates through MemberSynchronizerListener, and a
        // plain event when the event synchronizer reports the conversation as not found.
        this.conversationListeners.add(listener);
    }


    /**
     * Builds from a core conversation with no explicit self member. The core sequence number
     * becomes lastEventId, so it must be a numeric string for the event synchronizer setup.
     */
    NexmoConversation(Conversation coreConversation) {
        this(coreConversation.getUuid(),
             coreConversation.getName(),
             coreConversation.getDisplayName(),
             coreConversation.getCreationDate(),
             coreConversation.getSequenceNumber(),
             null,
             coreConversation.getMembers());
    }

    /**
     * The listener fields declared further down are set by field initializers, which run before
     * this body, so they are already non-null when handed to the event synchronizer builder.
     */
    NexmoConversation(String id,
                      String name,
                      String displayName,
                      String creationDate,
                      String lastEventId,
                      Member self,
                      Collection<Member> members) {
        logTag = logTag + ":" + System.identityHashCode(this) + ":";
        this.id = id;
        this.displayName = displayName;
        this.name = name;
        this.creationDate = creationDate;
        this.lastEventId = lastEventId;

        // Each private listener is registered for its event kind, eventsSynchronizerListener
        // receives the not-found signal, and syncing starts from lastEventId parsed as an int.
        eventsSynchronizer = new EventSynchronizer.EventSynchronizerBuilder(NexmoClient.getInstance().getRtcClient(),
                                                                            NexmoClient.getInstance().getApiClient(),
                                                                            getId(),
                                                                            eventsSynchronizerListener)
                .setSequenceIdToSyncFrom(Integer.valueOf(this.lastEventId))
                .setMemberListener(memberEventListener)
                .setMessageListener(messageEventListener)
                .setTypingListener(typingStatusListener)
                .setMediaListener(mediaEventListener)
                .setMediaActionListener(mediaActionListener)
                .setDtmfListener(dtmfListener)
                .setLegStatusListener(legStatusListener)
                .setCustomListener(customEventListener)
                .build();

        memberSynchronizerListener = new MemberSynchronizerListener();

        // Without a client user, no member synchronizer is created and memberSynchronizer stays
        // null. The methods and listeners that read it depend on one being present.
        if (NexmoClient.getInstance().getUser() != null) {
            memberSynchronizer = new NexmoMemberSynchronizer(id,
                                                             NexmoClient.getInstance().getUser(),
                                                             self,
                                                             members);
            memberSynchronizer.setListener(memberSynchronizerListener);
        }
    }

    /**
     * Forwards each member update from the synchronizer to every conversation listener, with one
     * dispatch per listener.
     */
    private class MemberSynchronizerListener implements NexmoMemberSynchronizer.MemberUpdateListener {
        @Override
        public void onMemberUpdated(NexmoMember member, NexmoMemberUpdatedType updateType) {
            DebugLogger.debug(logTag, logTag + ":onMemberUpdated member: " + member.toString() + " updateType: " + updateType);
            for (NexmoMemberUpdateListener conversationListener : conversationListeners) {
                MainThreadDispatcher.dispatchMemberUpdate(member,
                                                          updateType,
                                                          conversationListener);
            }
        }
    }

    /**
     * When the event synchronizer reports the conversation as not found, the member synchronizer
     * first refreshes its legs, then every conversation listener gets a plain event with no
     * payload.
     */
    private final ConversationNotFoundListener eventsSynchronizerListener = new ConversationNotFoundListener() {
        @Override
        public void onConversationNotFound() {
            DebugLogger.debug(logTag, "eventsSynchronizerListener:conversationExpired");
            memberSynchronizer.updateLegs();
            for (NexmoMemberUpdateListener listener : conversationListeners) {
                MainThreadDispatcher.dispatchSimpleEvent(listener);
            }
        }
    };

    /**
     * The synchronizer handles the event before the sender and subject are looked up, so those
     * lookups run against its state after this event. Unlike most listeners here, it does not drop
     * events with an unknown sender; the dispatched event just carries a null member. The state
     * passed along is the one read from the built event.
     */
    private final MemberEventListener memberEventListener = new MemberEventListener() {
        @Override
        public void onMemberEvent(MemberEvent eventData) {
            DebugLogger.debug(logTag, "memberEventListener:onEvent data:" + eventData);
            memberSynchronizer.handleEvent(eventData);

            NexmoMemberEvent nexmoEvent = new NexmoMemberEvent(
                    eventData, findMember(eventData.getFromMemberId()), NexmoConversation.this);
            nexmoEvent.setMember(findMember(eventData.getMemberId()));
            for (NexmoMemberEventListener memberHandler : memberEventListeners) {
                MainThreadDispatcher.dispatchMemberEvent(nexmoEvent,
                                                         nexmoEvent.getState(),
                                                         memberHandler);
            }
        }
    };

    /**
     * Converts the message event once, then for each message listener picks the dispatch by the
     * event's state. CREATED goes to the text or attachment dispatch by message type, with IMAGE
     * treated as an attachment and other types not dispatched. SEEN, DELIVERED and DELETED each
     * have their own dispatch. Any other state returns from onEvent, and since the state is the
     * same for every listener, none receives it. Each cast assumes toNexmoEvent built the matching
     * subclass.
     */
    private final MessageEventListener messageEventListener = new MessageEventListener() {
        @Override
        public void onEvent(MessageEvent eventData) {
            DebugLogger.debug(logTag, "messageEventListener:onEvent messageEvent:" + eventData);
            NexmoEvent nexmoEvent = toNexmoEvent(eventData);
            if (nexmoEvent == null) {
                return;
            }
            for (NexmoMessageListener messageHandler : messageEventListeners) {
                switch (eventData.getState()) {
                    case CREATED:
                        if (eventData.getMessageType() == MessageType.TEXT) {
                            MainThreadDispatcher.dispatchTextEvent((NexmoTextEvent) nexmoEvent,
                                                                   messageHandler);
                        }
                        else if (eventData.getMessageType() == MessageType.ATTACHMENT) {
                            MainThreadDispatcher.dispatchAttachmentEvent((NexmoAttachmentEvent) nexmoEvent,
                                                                         messageHandler);
                        }
                        else if (eventData.getMessageType() == MessageType.IMAGE) {
                            MainThreadDispatcher.dispatchAttachmentEvent((NexmoAttachmentEvent) nexmoEvent,
                                                                         messageHandler);
                        }
                        break;
                    case SEEN:
                        MainThreadDispatcher.dispatchSeenEvent((NexmoSeenEvent) nexmoEvent,
                                                               messageHandler);
                        break;
                    case DELIVERED:
                        MainThreadDispatcher.dispatchDeliveredEvent(
                                (NexmoDeliveredEvent) nexmoEvent,
                                messageHandler);
                        break;
                    case DELETED:
                        MainThreadDispatcher.dispatchDeletedEvent((NexmoDeletedEvent) nexmoEvent,
                                                                  messageHandler);
                        break;
                    default:
                        return;
                }
            }
        }
    };

    /**
     * Typing events from a sender the member synchronizer does not know are logged and dropped.
     */
    private final TypingEventListener typingStatusListener = new TypingEventListener() {

        @Override
        public void onEvent(TypingEvent eventData) {
            DebugLogger.debug(logTag, "textTypingStatusEventListener:onEvent data:" + eventData);

            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "textTypingStatusEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }
            // A missing typing state maps to UNKNOWN instead of being passed to fromValue.
            NexmoTypingState state = eventData.getTypingState() != null
                    ? NexmoTypingState.fromValue(eventData.getTypingState().getValue())
                    : NexmoTypingState.UNKNOWN;

            NexmoTypingEvent typingStatusEvent = new NexmoTypingEvent(
                    eventData.getSequenceId(),
                    eventData.getTimestamp(),
                    sender,
                    state,
                    NexmoConversation.this);

            for (NexmoTypingListener typingEventListener : typingEventListeners) {
                MainThreadDispatcher.dispatchTypingEvent(typingStatusEvent,
                                                         typingEventListener);
            }
        }
    };

    /**
     * The synchronizer handles the event before the sender check, so member state is updated even
     * when the event is then dropped for an unknown sender.
     */
    private final MediaActionEventListener mediaActionListener = new MediaActionEventListener() {

        @Override
        public void onEvent(MediaActionEvent eventData) {
            DebugLogger.debug(logTag, "IMediaActionEventListener:onEvent data:" + eventData);

            memberSynchronizer.handleEvent(eventData);

            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "IMediaActionEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }

            NexmoMediaActionEvent mediaActionEvent = new NexmoMediaActionEvent(
                    eventData.getSequenceId(),
                    eventData.getTimestamp(),
                    sender,
                    NexmoMediaActionType.fromValue(eventData.getMediaActionEventType()),
                    NexmoMediaActionState.fromValue(eventData.getMediaActionState()),
                    NexmoConversation.this);

            for (NexmoMediaActionListener mediaActionHandler : mediaActionEventListeners) {
                // Only EARMUFF and SUSPEND are dispatched, each with its type passed explicitly;
                // other action types reach no listener.
                switch (eventData.getMediaActionEventType()) {
                    case EARMUFF:
                        MainThreadDispatcher.dispatchMediaActionEvent(mediaActionEvent,
                                                                      NexmoMediaActionType.EARMUFF,
                                                                      mediaActionHandler);
                        break;
                    case SUSPEND:
                        MainThreadDispatcher.dispatchMediaActionEvent(mediaActionEvent,
                                                                      NexmoMediaActionType.SUSPEND,
                                                                      mediaActionHandler);
                        break;
                }
            }
        }

    };

    /**
     * Drops events from unknown senders. Otherwise one NexmoDTMFEvent, holding the digit and
     * duration, is built and shared by every DTMF listener.
     */
    private final DTMFEventListener dtmfListener = new DTMFEventListener() {

        @Override
        public void onEvent(DTMFEvent eventData) {
            DebugLogger.debug(logTag, "IDTMFEventListener:onDTMfEvent data:" + eventData);
            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "IDTMFEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }
            NexmoDTMFEvent dtmfEvent = new NexmoDTMFEvent(eventData, sender, NexmoConversation.this);

            for (NexmoDtmfListener dtmfEventListener : dtmfEventListeners) {
                MainThreadDispatcher.dispatchDtmfEvent(dtmfEvent,
                                                       dtmfEventListener);
            }
        }

    };

    // Not registered with the event synchronizer.
    private final LegStatusEventListener legStatusListenerAlt = new LegStatusEventListener() {

        @Override
        public void onEvent(LegStatusEvent eventData) {
            DebugLogger.debug(logTag, "ILegStatusEventListener:onLegStatusEvent data:" + eventData);

            memberSynchronizer.handleEvent(eventData);

            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "ILegStatusEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }

            NexmoLegStatusEvent legStatusEvent = new NexmoLegStatusEvent(
                    eventData.getSequenceId(),
                    eventData.getTimestamp(),
                    sender,
                    eventData.getLegs(),
                    NexmoConversation.this);

            for (NexmoLegStatusListener legStatusEventListener : legStatusEventListeners) {
                MainThreadDispatcher.dispatchLegStatusEvent(legStatusEvent,
                                                            legStatusEventListener);
            }
        }

    };

    /**
     * This is the leg status listener given to the event synchronizer. It updates member state
     * from the event first and then drops the event if the sender is unknown. Otherwise every leg
     * status listener gets an event with the reported legs.
     */
    private final LegStatusEventListener legStatusListener = new LegStatusEventListener() {
        @Override
        public void onEvent(LegStatusEvent eventData) {
            DebugLogger.debug(logTag, "ILegStatusEventListener:onLegStatusEvent data:" + eventData);
            memberSynchronizer.handleEvent(eventData);
            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "ILegStatusEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }
            NexmoLegStatusEvent legStatusEvent = new NexmoLegStatusEvent(
                eventData.getSequenceId(),
                eventData.getTimestamp(),
                sender,
                eventData.getLegs(),
                NexmoConversation.this);
            for (NexmoLegStatusListener legStatusEventListener : legStatusEventListeners) {
                MainThreadDispatcher.dispatchLegStatusEvent(legStatusEvent,
                                                            legStatusEventListener);
            }
        }

    };

    /**
     * Custom events are not passed to the member synchronizer. Unknown senders are dropped, and
     * the custom name becomes the event's custom type.
     */
    private final CustomEventListener customEventListener = new CustomEventListener() {

        @Override
        public void onEvent(CustomEvent eventData) {
            DebugLogger.debug(logTag, "ICustomEventListener:onCustomEvent data:" + eventData);
            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "ICustomEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }
            NexmoCustomEvent customEvent = new NexmoCustomEvent(
                    eventData.getSequenceId(),
                    eventData.getTimestamp(),
                    sender,
                    eventData.getCustomName(),
                    eventData.getCustomData(),
                    NexmoConversation.this);

            for (NexmoCustomEventListener customEventListener : customEventListeners) {
                MainThreadDispatcher.dispatchCustomEvent(customEvent,
                                                         customEventListener);
            }
        }

    };

    /**
     * Applies the event to the member synchronizer before the sender check. It then builds one
     * media event, with type and state mapped through fromValue, and shares it with every media
     * listener.
     */
    private final MediaEventListener mediaEventListener = new MediaEventListener() {

        @Override
        public void onEvent(MediaEvent eventData) {
            DebugLogger.debug(logTag, "IMediaActionEventListener:onEvent data:" + eventData);

            memberSynchronizer.handleEvent(eventData);

            NexmoMember sender = findMember(eventData.getFromMemberId());
            if (sender == null) {
                DebugLogger.debug(logTag, "IMediaActionEventListener:onEvent sender not in all members. data: " + eventData);
                return;
            }

            NexmoMediaEvent mediaEvent = new NexmoMediaEvent(
                    eventData.getSequenceId(),
                    eventData.getTimestamp(),
                    sender,
                    NexmoMediaType.fromValue(eventData.getMediaType()),
                    NexmoMediaState.fromValue(eventData.getMediaState()),
                    NexmoConversation.this);

            for (NexmoMediaListener mediaEventListener : mediaEventListeners) {
                MainThreadDispatcher.dispatchMediaEvent(mediaEvent,
                                                        mediaEventListener);
            }
        }

    };

    /**
     * Reads the fields in the order writeToParcel wrote them, then rebuilds the event synchronizer
     * exactly as the main constructor does, syncing from the restored lastEventId.
     */
    private NexmoConversation(Parcel in) {
        id = in.readString();
        name = in.readString();
        displayName = in.readString();
        creationDate = in.readString();
        lastEventId = in.readString();

        // The synchronizer comes from the parcel here rather than from the client context user, so
        // it is null only if it was null when parcelled.
        memberSynchronizer = in.readParcelable(NexmoMemberSynchronizer.class.getClassLoader());
        eventsSynchronizer = new EventSynchronizer.EventSynchronizerBuilder(NexmoClient.getInstance().getRtcClient(),
                                                                            NexmoClient.getInstance().getApiClient(),
                                                                            getId(),
                                                                            eventsSynchronizerListener)
                .setSequenceIdToSyncFrom(Integer.valueOf(this.lastEventId))
                .setMemberListener(memberEventListener)
                .setMessageListener(messageEventListener)
                .setTypingListener(typingStatusListener)
                .setMediaListener(mediaEventListener)
                .setMediaActionListener(mediaActionListener)
                .setDtmfListener(dtmfListener)
                .setLegStatusListener(legStatusListener)
                .setCustomListener(customEventListener)
                .build();

        memberSynchronizerListener = new MemberSynchronizerListener();
        if (memberSynchronizer != null) {
            memberSynchronizer.setListener(memberSynchronizerListener);
        }
    }
}
