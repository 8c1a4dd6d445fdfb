/*
 * Turns one conversation event in JSON into a typed Event object for Gson. deserialize re-reads
 * the Gson tree as a JsonConfig and passes it to deserializeItem. deserializeItem reads the shared
 * fields (sequence id, conversation id, sender, timestamp and the colon-separated type string),
 * classifies the type string with getEventType, and hands off to a builder for that kind of event.
 * The message, member, SIP and typing builders split the same type string again to get a state
 * segment from it. The only instance state is the fallback conversation id, which is fixed at
 * construction.
 */
package com.obrenor.clientcore.model.events;

import app.identity2.JsonConfig;

import com.obrenor.clientcore.model.enums.ChannelType;
import com.obrenor.clientcore.model.enums.EventType;
import com.obrenor.clientcore.model.enums.MediaState;
import com.obrenor.clientcore.model.enums.MediaType;
import com.obrenor.clientcore.model.enums.MemberStatus;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import com.obrenor.clientcore.model.enums.SipState;
import com.obrenor.clientcore.model.enums.TypingState;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.obrenor.clientcore.model.PageResponseBaseDeserializer;
import com.obrenor.clientcore.model.events.image.Image;
import com.obrenor.clientcore.model.events.image.ImageRepresentation;
import com.obrenor.clientcore.model.member.Channel;
import com.obrenor.clientcore.model.member.Direction;
import com.obrenor.clientcore.model.member.Initiator;
import com.obrenor.clientcore.model.member.Leg;
import com.obrenor.clientcore.model.member.MemberForMessageStateBundle;
import com.obrenor.clientcore.model.member.MemberTimeStamp;
import com.obrenor.clientcore.model.user.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.DebugLogger;

/**
 * Gson deserializer for Event. It reuses the PageResponseBaseDeserializer contract so that items
 * already parsed into a JsonConfig can skip the JSON re-parse done by deserialize.
 */
public class EventDeserializer implements PageResponseBaseDeserializer<Event> {
    private static final String TAG = EventDeserializer.class.getName();
    /**
     * Used as the conversation id whenever an event has no "cid" key. The "conversation_id" key is
     * read only when this default is null too.
     */
    private final String defaultConversationId;

    public EventDeserializer(String defaultConversationId) {
        this.defaultConversationId = defaultConversationId;
    }

    /**
     * Classifies a message by the first colon segment of its type. For example, "image" and
     * "image:seen" both give IMAGE and "event:delete" gives GENERAL. Any other prefix gives
     * UNKNOWN, not null.
     */
    private MessageType parseMessageType(String typeState) {
        DebugLogger.debug(TAG, "getMessageType():" + typeState);
        String[] p = typeState.split(":");
        switch (p[0]) {
            case "text":
                return MessageType.TEXT;
            case "image":
                return MessageType.IMAGE;
            case "event":
                return MessageType.GENERAL;
            default:
                DebugLogger.debug(TAG, "Unknown type for message type:" + typeState);
                return MessageType.UNKNOWN;
        }
    }

    /**
     * Reads the SIP state from the second colon segment. For example, "sip:ringing" passes
     * "ringing" to SipState.fromString, and a bare "sip" stays UNKNOWN without calling fromString.
     */
    private SipState parseSipState(String typeState) {
        String[] p = typeState.split(":");

        SipState ss = SipState.UNKNOWN;

        if (p.length > 1) {
            ss = SipState.fromString(p[1]);
        }

        return ss;
    }

    /**
     * Takes the third colon segment. For example, "text:typing:on" yields "on". With fewer than
     * three segments it passes an empty string to TypingState.fromString, so that method decides
     * the default state.
     */
    private TypingState parseTypingState(String typeState) {
        DebugLogger.debug(TAG, "getTypingState():" + typeState);
        String[] p = typeState.split(":");

        String s = "";
        if (p.length > 2) {
            s = p[2];
        }
        return TypingState.fromString(s);
    }

    /**
     * Builds a CustomEvent whose name comes from the type string and whose payload comes from the
     * "body" key, parsed as JSON.
     */
    private CustomEvent createCustomEvent(Integer sequenceId, String conversationId, String fromMemberId, String timestamp, JsonConfig json) {
        String t = json.getStringPath(new String[]{"type"});
        // Keeps everything after the first colon, so "custom:my:thing" gives "my:thing". A type
        // with no colon gives indexOf = -1, so substring(0) keeps the whole string.
        String eventName = t != null ? t.substring(t.indexOf(":") + 1) : "";
        String body = json.getStringOr("body", "");
        Gson gson = new Gson();
        // The body string is parsed as a JSON object into a raw HashMap. A body that is not an
        // object, or not valid JSON, makes Gson throw out of deserializeItem.
        HashMap<String, String> stringHashMap = gson.fromJson(body, HashMap.class);
        return new CustomEvent(sequenceId, fromMemberId, conversationId, timestamp, eventName, stringHashMap);
    }

    /**
     * Reads the pressed digit and its duration from body.digit and body.duration.
     */
    private DTMFEvent createDtmfEvent(Integer sequenceId, String conversationId, String fromMemberId, String timestamp, String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "EventDeserializer:createDTMFEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId
                + " fromMemberId:" + fromMemberId + "timestamp:" + timestamp + " typeState:" + typeState);

        String digitCode = json.getStringPath(new String[]{"body", "digit"});
        // The duration must be a decimal integer string. Anything else, including a missing value,
        // makes parseInt throw NumberFormatException, which leaves deserializeItem uncaught.
        int duration = Integer.parseInt(json.getStringPath(new String[]{"body", "duration"}));

        return new DTMFEvent(sequenceId, fromMemberId, conversationId, timestamp, digitCode, duration);
    }

    /**
     * Reads one named variant (for example "thumbnail") under the given node. Each missing field
     * becomes an empty string, so the Image is always built even when the variant is absent.
     */
    private Image createImage(JsonConfig json, String name) {
        DebugLogger.debug(TAG, "createImage() name:" + name);
        String id = json.getStringPathOr(new String[]{name, "id"}, "");
        String url = json.getStringPathOr(new String[]{name, "url"}, "");
        String size = json.getStringPathOr(new String[]{name, "size"}, "");
        String type = json.getStringPathOr(new String[]{name, "type"}, "");
        return new Image(url, id, type, size);
    }

    /**
     * Returns null when body.representations is missing. Otherwise it always returns all three
     * variants, each possibly filled with empty strings.
     */
    private ImageRepresentation createImageRepresentation(JsonConfig json) {
        DebugLogger.debug(TAG, "createImageRepresentation()");
        if (json.hasPath(new String[]{"body", "representations"})) {
            JsonConfig s = json.getChild(new String[]{"body", "representations"});
            String id = s.getStringPathOr(new String[]{"id"}, "");
            Image original = createImage(s, "original");
            Image medium = createImage(s, "medium");
            Image thumbnail = createImage(s, "thumbnail");

            return new ImageRepresentation(id, original, medium, thumbnail);
        } else {
            DebugLogger.warn(TAG, "failed on createImageRepresentation json is empty:" + json);
        }
        return null;
    }

    /**
     * Builds the leg history from body.statusHistory, in array order. Every Leg shares the single
     * body.leg_id and the channel type from body.type.
     */
    private LegStatusEvent createLegStatusEvent(Integer sequenceId, String conversationId,
                                                 String fromMemberId, String timestamp,
                                                 String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "EventDeserializer:createLegStatusEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId
                + " fromMemberId:" + fromMemberId + "timestamp:" + timestamp + " typeState:" + typeState);

        String legId = json.getStringPath(new String[]{"body", "leg_id"});
        String legType = json.getStringPath(new String[]{"body", "type"});
        json.getStringPath(new String[]{"body", "status"});
        String currentConversationId = conversationId;
        String currentFromMemberId = fromMemberId;
        // An empty history gives a zero-length array. In that case the event keeps the
        // conversation id and sender passed in by deserializeItem.
        JsonConfig[] eventChildren = json.getChildren(new String[]{"body", "statusHistory"});
        Leg[] legStatusArray = new Leg[eventChildren.length];
        for (int i = 0; i < eventChildren.length; i++) {
            JsonConfig n = eventChildren[i];
            String nextConversationId = n.getStringOr("conversation_id", null);

            String nexFromMemberId = n.getStringOr("member_id", null);

            String status = n.getStringOr("status", null);

            String timeStamp = n.getStringOr("date", null);

            legStatusArray[i] = new Leg(legId, ChannelType.fromString(legType), status, nextConversationId, nexFromMemberId, timeStamp);

            // After the loop these hold the values from the last history entry, so the event
            // reports the ids of the most recent entry. These can be null if that entry lacks the
            // keys.
            currentConversationId = nextConversationId;
            currentFromMemberId = nexFromMemberId;
        }
        return new LegStatusEvent(sequenceId, currentFromMemberId, currentConversationId, timestamp, legStatusArray);
    }

    /**
     * Media kind and state come from whichever of body.audio or body.video is present. The mute
     * flags are false unless the audio_settings path holds "true".
     */
    private MediaEvent createMediaEvent(Integer sequenceId, String conversationId,
                                        String fromMemberId, String timestamp,
                                        String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "createMediaEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId + " fromMemberId:" + fromMemberId
                + "timestamp:" + timestamp + " typeState:" + typeState);

        MediaState mediaState = this.getMediaState(json);
        MediaType mediaType = this.getMediaType(json);


        boolean muted = getBooleanFromPath(json, "body", "media", "audio_settings", "muted");
        boolean earMuffed = getBooleanFromPath(json, "body", "media", "audio_settings", "earmuffed");

        return new MediaEvent(sequenceId, fromMemberId, conversationId, timestamp, mediaType, mediaState, muted, earMuffed);
    }

    /**
     * Unlike the other builders, this one takes no sender argument. The sender is read from the
     * initiator block that matches the member state.
     */
    private MemberEvent createMemberEvent(Integer sequenceId, String conversationId,
                                          String timestamp, String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "createMemberEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId
                + " timestamp:" + timestamp + " typeState:" + typeState);

        MemberStatus memberState = this.getMemberState(typeState);

        // Prefers body.member_id, the member the event is about, and falls back to the top-level
        // "from" when that key is missing.
        String memberId = json.getStringPath(new String[]{"body", "member_id"});
        if (memberId == null) {
            memberId = json.getStringPath(new String[]{"from"});
        }

        String clientReference = json.getStringPath(new String[]{"client_ref"});
        User user = this.createUser(json.getChild(new String[]{"body", "user"}));

        MemberTimeStamp memberTimeStamp = this.createMemberTimeStamp(json.getChild(new String[]{"body", "timestamp"}));

        // For JOINED, LEFT and INVITED the switch below replaces this with the lower-case JSON
        // key. Any other state keeps the enum's toString value, which is then used as the key in
        // the Initiator paths.
        String currentState = memberState.toString();
        String fromMemberId = null;

        // Only the three known states have an initiator path, so fromMemberId stays null for
        // UNKNOWN member events.
        switch (memberState) {
            case JOINED:
                currentState = "joined";
                fromMemberId = json.getStringPath(new String[]{"body", "initiator", "joined", "member_id"});
                break;
            case LEFT:
                currentState = "left";
                fromMemberId = json.getStringPath(new String[]{"body", "initiator", "left", "member_id"});
                break;

            case INVITED:
                currentState = "invited";
                fromMemberId = json.getStringPath(new String[]{"body", "initiator", "invited", "member_id"});
                break;

            default:
                // do nothing
                break;
        }

        // Passes null to createChannel when body.channel is absent, which yields a default APP
        // channel rather than null.
        Channel channel = this.createChannel(json.getChild(new String[]{"body", "channel"}));
        boolean enable = getBooleanFromPath(json, "body", "media", "audio_settings", "enabled");
        boolean muted = getBooleanFromPath(json, "body", "media", "audio_settings", "muted");
        boolean earMuffed = getBooleanFromPath(json, "body", "media", "audio_settings", "earmuffed");

        // Reads the top-level "initiator" object, not body.initiator, keyed by currentState.
        // Boolean.parseBoolean turns a missing isSystem into false.
        Initiator init = new Initiator(
                Boolean.parseBoolean(json.getStringPath(new String[]{"initiator", currentState, "isSystem"})),
                json.getStringPath(new String[]{"initiator", currentState, "member_id"}),
                json.getStringPath(new String[]{"initiator", currentState, "user_id"}));

        return new MemberEvent(sequenceId, fromMemberId, conversationId, timestamp, memberId,
                memberState.getValue(), user, memberTimeStamp, channel, enable, muted, earMuffed, init, clientReference);
    }

    /**
     * Reads the joined, left and invited times, each defaulting to an empty string. Returns null
     * when body.timestamp is absent.
     */
    private MemberTimeStamp createMemberTimeStamp(JsonConfig json) {
        DebugLogger.debug(TAG, "createMemberTimeStamp() ");
        if (json != null) {
            String joined = json.getStringOr("joined", "");
            String left = json.getStringOr("left", "");
            String invited = json.getStringOr("invited", "");
            return new MemberTimeStamp(joined, left, invited);
        }
        return null;

    }

    /**
     * Builds a message event for new, delivered, seen or deleted messages. Type and state both
     * come from the same type string, so "text:seen" gives a TEXT message in state SEEN.
     */
    private MessageEvent createMessageEvent(Integer sequenceId, String conversationId,
                                            String fromMemberId, String timestamp,
                                            String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "createMessageEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId + " fromMemberId:" + fromMemberId
                + "timestamp:" + timestamp + " typeState:" + typeState);

        MessageType messageType = this.parseMessageType(typeState);
        if (messageType == null) {
            DebugLogger.debug(TAG, "createMessageEvent Unknown messageType sequenceId:" + sequenceId + " fromMemberId:" + fromMemberId
                    + " conversationId:" + conversationId + " timestamp:" + timestamp);
            return null;
        }

        // The second colon segment decides the state. A bare "text" or "image" has none, so it is
        // CREATED.
        MessageState messageState = this.parseMessageState(typeState);

        String content = json.getStringPath(new String[]{"body", "text"});
        // Defaults to -1 when body.event_id is missing. This id points at another event, unlike
        // sequenceId, which is the event's own id.
        int eventId = json.getIntPath(new String[]{"body"}, "event_id", -1);

        ImageRepresentation image = null;

        if (messageType == MessageType.IMAGE) {
            image = createImageRepresentation(json);
        }

        // The map holds DELIVERED and SEEN lists only when a "state" object exists, even if those
        // lists are empty. DELETED is added only as a marker with an empty list.
        Map<MessageState, List<MemberForMessageStateBundle>> memberStateBundleMap = new HashMap<>();
        if (json.hasPath(new String[]{"state"})) {
            memberStateBundleMap.put(MessageState.DELIVERED, getMembersForState(json, MessageState.DELIVERED));
            memberStateBundleMap.put(MessageState.SEEN, getMembersForState(json, MessageState.SEEN));
        }
        // A body.timestamp.deleted entry marks the message as deleted, whatever its message state.
        if (json.hasPath(new String[]{"body", "timestamp", "deleted"})) {
            memberStateBundleMap.put(MessageState.DELETED, new ArrayList<>());
        }
        return new MessageEvent(sequenceId, fromMemberId, conversationId, timestamp, eventId,
                messageState, messageType, content, image, memberStateBundleMap);
    }

    /**
     * Reads the application id from the top level, and the channel type, channel id and dialled
     * number from body.channel. The SIP state comes from the type string's second segment.
     */
    private SipEvent createSipEvent(Integer sequenceId, String conversationId,
                                    String fromMemberId, String timestamp, String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "createSipEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId + " fromMemberId:" + fromMemberId
                + "timestamp:" + timestamp + " typeState:" + typeState);

        String applicationId = json.getString("application_id");
        String channel = json.getStringPath(new String[]{"body", "channel", "type"});
        String channelId = json.getStringPath(new String[]{"body", "channel", "id"});
        String sipNumber = json.getStringPath(new String[]{"body", "channel", "to", "number"});

        ChannelType channelType = ChannelType.fromString(channel);

        SipState ss = parseSipState(typeState);

        return new SipEvent(sequenceId, fromMemberId, conversationId, timestamp, ss, applicationId, sipNumber, channelType, channelId);
    }

    /**
     * Carries only the typing state parsed from the type string. No body fields are read.
     */
    private TypingEvent createTypingEvent(Integer sequenceId, String conversationId,
                                           String fromMemberId, String timestamp, String typeState, JsonConfig json) {
        DebugLogger.debug(TAG, "createTypingEvent(): sequenceId:" + sequenceId + " conversationId:" + conversationId + " fromMemberId:" + fromMemberId
                + "timestamp:" + timestamp + " typeState:" + typeState);

        TypingState typingState = parseTypingState(typeState);

        return new TypingEvent(sequenceId, fromMemberId, conversationId, timestamp, typingState);
    }

    /**
     * Returns null when there is no user node, so MemberEvent can carry a null user.
     */
    private User createUser(JsonConfig json) {
        DebugLogger.debug(TAG, "createUser() ");
        if (json != null) {
            // Prefers "user_id" over "id". The "id" lookup runs first in every case, because it is
            // the default argument.
            String id = json.getStringOr("user_id", json.getString("id"));
            String name = json.getString("name");
            String displayName = json.getString("display_name");
            String imageUrl = json.getString("image_url");
            return new User(id, name, displayName, imageUrl);
        }
        return null;
    }

    /**
     * Gives true only when the path exists and holds "true" in any letter case. A missing path or
     * any other value gives false.
     */
    private boolean getBooleanFromPath(JsonConfig json, String... path) {
        DebugLogger.debug(TAG, "getBooleanFromPath():" + json + " path:" + Arrays.toString(path));

        if (json.hasPath(path)) {
            return Boolean.parseBoolean(json.getStringPath(path));
        }

        return false;
    }

    /**
     * A missing channel node gives an APP channel with no directions, knocking id or legs.
     */
    private Channel createChannel(JsonConfig json) {
        if (json == null) {
            return new Channel(ChannelType.APP.toString(), null, null, null, null);
        }

        String type = json.getStringPath(new String[]{"type"});
        Direction from = createDirection(json.getChild(new String[]{"from"}));
        Direction to = createDirection(json.getChild(new String[]{"to"}));
        String knockingId = json.getStringPath(new String[]{"knocking_id"});
        Leg[] legs = createLegs(json.getChild(new String[]{"legs"}));
        return new Channel(type, from, to, knockingId, legs);
    }

    /**
     * Direction describes one end of a channel (type, user, number, uri, extension). A missing
     * node gives null, not an empty Direction.
     */
    private Direction createDirection(JsonConfig json) {
        if (json == null) {
            return null;
        }

        String type = json.getStringPath(new String[]{"type"});
        String user = json.getStringPath(new String[]{"user"});
        String number = json.getStringPath(new String[]{"number"});
        String extension = json.getStringPath(new String[]{"extension"});
        String uri = json.getStringPath(new String[]{"uri"});
        return new Direction(type, user, number, uri, extension);
    }


    /**
     * Classifies an event by its first colon segment, and for some prefixes by the second. For
     * example, "member:media" gives MEDIA while "member:joined" gives MEMBER. "audio:dtmf" gives
     * DTMF, "rtc:answered" gives RTC_ANSWERED, and every "sip", "leg" or "custom" prefix maps
     * straight to its kind.
     */
    private EventType getEventType(String eventTypeText) {
        DebugLogger.debug(TAG, "getEventType():" + eventTypeText);
        if (eventTypeText == null) {
            DebugLogger.warn(TAG, "getEventType null type");
            return EventType.UNKNOWN;
        }

        String[] p = eventTypeText.split(":");

        switch (p[0]) {
            case "member":
                if (p[1].equals("media")) {
                    return EventType.MEDIA;
                } else {
                    return EventType.MEMBER;
                }
            // Plain "text" is a new message. A suffix is routed by getEventTypeInText:
            // "text:typing" gives TYPING, and "text:seen" gives MESSAGE.
            case "text":
                if (p.length > 1) {
                    return getEventTypeInText(p[1]);
                }
                return EventType.MESSAGE;
            case "image":
                return EventType.MESSAGE;
            case "event":
                // Only "event:delete", in any letter case, counts as a message. parseMessageState
                // later maps its "delete" segment to DELETED.
                if (p.length >1 && p[1].equalsIgnoreCase("delete")) {
                    return EventType.MESSAGE;
                }
                DebugLogger.warn(TAG, "getEventType unknown type:" + eventTypeText);
                return EventType.UNKNOWN;
            case "audio":
                if (p[1].equals("dtmf")) {
                    return EventType.DTMF;
                } else {
                    return EventType.UNKNOWN;
                }
            case "rtc":
                if (p[1].equals("answered")) {
                    return EventType.RTC_ANSWERED;
                } else {
                    return EventType.UNKNOWN;
                }
            case "sip":
                return EventType.SIP;
            case "leg":
                return EventType.LEG_STATUS_UPDATE;
            case "custom":
                return EventType.CUSTOM;
            default:
                DebugLogger.warn(TAG, "getEventType unknown type:" + eventTypeText);
                return EventType.UNKNOWN;
        }
    }

    /**
     * Delivered and seen receipts map to MESSAGE so they share the message builder. That builder
     * tells them apart through parseMessageState.
     */
    private EventType getEventTypeInText (String text) {
        DebugLogger.debug(TAG, "getEventTypeInText():" + text);
        switch (text) {
            case "typing":
                return EventType.TYPING;
            case "delivered":
                return EventType.MESSAGE;
            case "seen":
                return EventType.MESSAGE;
            default:
                DebugLogger.warn(TAG, "getEventTypeInText unknown type:" + text);
                return EventType.UNKNOWN;
        }
    }

    /**
     * Builds one Leg per entry under "legs" of the given node. Every leg gets the channel type
     * from that node's own "type" key.
     */
    private Leg[] createLegs(JsonConfig json) {
        if (json == null) {
            return new Leg[0];
        }

        // A node with no "legs" children gives a zero-length array.
        JsonConfig[] legs = json.getChildren(new String[]{"legs"});
        String channelType = json.getString("type");

        Leg[] legsResult = new Leg[legs.length];

        for (int i = 0; i < legs.length; i++) {
            String conversationId = legs[i].getStringPath(new String[]{"conversation_id"});
            String memberId = legs[i].getStringPath(new String[]{"member_id"});
            String status = legs[i].getStringPath(new String[]{"status"});
            String date = legs[i].getStringPath(new String[]{"date"});
            String legId = legs[i].getStringPath(new String[]{"leg_id"});
            Leg l = new Leg(legId, ChannelType.fromString(channelType), status, conversationId, memberId, date);
            legsResult[i] = l;
        }
        return legsResult;
    }

    private MediaState getMediaState(JsonConfig json) {
        DebugLogger.debug(TAG, "getMediaState():" + json);
        // Audio is checked before video, as in getMediaType. Keep both methods in the same order
        // so the type and state describe the same key.
        if (json.hasPath(new String[]{"body", "audio"})) {
            return MediaState.fromString(json.getStringPath(new String[]{"body", "audio"}));
        }

        if (json.hasPath(new String[]{"body", "video"})) {
            return MediaState.fromString(json.getStringPath(new String[]{"body", "video"}));
        }
        return MediaState.MEDIA_STATE_UNKNOWN;
    }

    /**
     * Checks audio before video, so an event carrying both is reported as AUDIO.
     */
    private MediaType getMediaType(JsonConfig json) {
        DebugLogger.debug(TAG, "getMediaType():" + json);
        if (json.hasPath(new String[]{"body", "audio"})) {
            return MediaType.AUDIO;
        }

        if (json.hasPath(new String[]{"body", "video"})) {
            return MediaType.VIDEO;
        }
        return MediaType.NONE;
    }

    /**
     * Uses the second colon segment. For example, "member:left" gives LEFT, and a type with no
     * colon gives UNKNOWN.
     */
    private MemberStatus getMemberState(String typeState) {
        DebugLogger.debug(TAG, "getMemberState():" + typeState);

        // Splitting "member:joined:x" still takes "joined", because only index 1 is used.
        String s = typeState.contains(":") ? typeState.split(":")[1] : "";

        switch (s) {
            case "joined":
                return MemberStatus.JOINED;
            case "left":
                return MemberStatus.LEFT;
            case "invited":
                return MemberStatus.INVITED;
            default:
                DebugLogger.debug(TAG, "Unknown state for message state:" + s);
                return MemberStatus.UNKNOWN;
        }
    }

    /**
     * Lists the members recorded under state.delivered_to or state.seen_by. Each key is a member
     * id and its value is kept as a timestamp string. Other states fall back to an empty path.
     */
    private List<MemberForMessageStateBundle> getMembersForState(JsonConfig json, MessageState messageState) {
        DebugLogger.debug(TAG, "EventDeserializer:getMembersForState() messageState:" + messageState);

        String[] path;

        switch (messageState) {
            case DELIVERED:
                path = new String[]{"state", "delivered_to"};
                break;
            case SEEN:
                path = new String[]{"state", "seen_by"};
                break;
            default:
                path = new String[]{};
        }

        // A missing map returns keys for the node at that path; whether that is empty is decided
        // by JsonConfig.getKeys.
        String[] keys = json.getKeys(path);

        List<MemberForMessageStateBundle> bundles = new ArrayList<>();

        // The path is copied with one free slot at the end, and each loop pass overwrites that
        // slot with the current key. For example, ["state","seen_by","m1"] reads m1's timestamp.
        String[] ps = Arrays.copyOf(path, path.length+1);

        for (String k : keys) {
            ps[ps.length-1] = k;
            String ts = json.getStringPath(ps);
            MemberForMessageStateBundle x = new MemberForMessageStateBundle(k, ts);
            bundles.add(x);
        }

        return bundles;
    }

    /**
     * Maps the second colon segment to a message state. A type with no colon, such as "text",
     * counts as CREATED.
     */
    private MessageState parseMessageState(String typeState) {
        DebugLogger.debug(TAG, "getMessageState():" + typeState);
        // For "event:delete" this gives "delete", which becomes DELETED.
        String s = typeState.contains(":") ? typeState.split(":")[1] : "";

        switch (s) {
            case "delivered":
                return MessageState.DELIVERED;
            case "":
                return MessageState.CREATED;
            case "seen":
                return MessageState.SEEN;
            case "delete":
                return MessageState.DELETED;
            default:
                DebugLogger.debug(TAG, "Unknown state for event state:" + s);
                return MessageState.UNKNOWN;
        }
    }

    /**
     * Entry point used by Gson. The tree is turned back into a string and re-parsed, so that all
     * builders work on JsonConfig paths.
     */
    @Override
    public Event deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonConfig parsed = null;
        try {
            // Bad JSON syntax gives a null event instead of an exception. Errors raised later,
            // inside the builders, are not caught here.
            parsed = new JsonConfig(json.toString());
        } catch (JsonSyntaxException e) {
            DebugLogger.debug(TAG, "got bad syntax json " + json.toString());
            return null;
        }
        return deserializeItem(parsed, typeOfT, context);
    }



    /**
     * Reads the fields shared by all events and dispatches on the event kind. Each builder gets
     * the raw type string so it can parse its own state segment.
     */
    @Override
    public Event deserializeItem(JsonConfig json, Type typeOfT, JsonDeserializationContext context) {

        // A missing "cid" falls back to the constructor default. "conversation_id" is consulted
        // only if both are null.
        String conversationId = json.getStringOr("cid", defaultConversationId);
        if (conversationId == null) {
            conversationId = json.getString("conversation_id");
        }

        Integer sequenceId = json.getInt("id");
        String fromMemberId = json.getString("from");
        String timestamp = json.getString("timestamp");
        String typeState = json.getString("type");

        // Some payloads name their kind "event_type" instead of "type". If both are missing,
        // getEventType returns UNKNOWN for the null string.
        if (typeState == null) {
            typeState = json.getString("event_type");
        }

        EventType t = getEventType(typeState);

        switch (t) {
            case MESSAGE:
                return createMessageEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);

            case MEMBER:
                return createMemberEvent(sequenceId, conversationId, timestamp, typeState, json);

            case TYPING:
                return createTypingEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);

            case MEDIA:
                return createMediaEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);

            case SIP:
                return createSipEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);
            case DTMF:
                return createDtmfEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);

            case LEG_STATUS_UPDATE:
                return createLegStatusEvent(sequenceId, conversationId, fromMemberId, timestamp, typeState, json);

            case RTC_ANSWERED:
                return new Event(t, sequenceId, fromMemberId, conversationId, timestamp);

            case CUSTOM:
                return createCustomEvent(sequenceId, conversationId, fromMemberId, timestamp, json);

            // Unknown kinds still produce a base Event with the shared fields instead of null, so
            // callers always get the sequence id and timestamp.
            default:
                DebugLogger.debug(TAG, "Unknown event sequenceId:" + sequenceId + " fromMemberId:" + fromMemberId + " conversationId:" + conversationId
                        + " timestamp:" + timestamp);
                return new Event(EventType.UNKNOWN, sequenceId, fromMemberId, conversationId, timestamp);
        }
    }


}
