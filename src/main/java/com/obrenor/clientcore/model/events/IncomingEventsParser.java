/*
 * Turns incoming event JSON objects into typed event model objects for members, messages, typing,
 * media, DTMF, custom, leg status and RTC answers. Most public parse methods read the shared
 * envelope fields (id, sender, timestamp, conversation id) through small private helpers. They
 * then read their own fields from the nested "body" object and pass everything to the matching
 * event constructor. Member events also build a user, member timestamps, a channel with directions
 * and legs, audio flags and an initiator. Image messages build a representation of up to three
 * image sizes. The class keeps no state beyond its log tag, so the static methods can be called in
 * any order.
 */
package com.obrenor.clientcore.model.events;

import com.obrenor.clientcore.model.enums.ChannelType;
import com.obrenor.clientcore.model.enums.MediaActionEventType;
import com.obrenor.clientcore.model.enums.MediaActionState;
import com.obrenor.clientcore.model.enums.MediaState;
import com.obrenor.clientcore.model.enums.MediaType;
import com.obrenor.clientcore.model.enums.MemberStatus;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import com.obrenor.clientcore.model.enums.TypingState;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obrenor.clientcore.model.events.image.Image;
import com.obrenor.clientcore.model.events.image.ImageRepresentation;
import com.obrenor.clientcore.model.member.Channel;
import com.obrenor.clientcore.model.member.Direction;
import com.obrenor.clientcore.model.member.Initiator;
import com.obrenor.clientcore.model.member.Leg;
import com.obrenor.clientcore.model.member.MemberTimeStamp;
import com.obrenor.clientcore.model.user.User;

import java.util.HashMap;

import logging.DebugLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.identity2.JsonConfig;

public class IncomingEventsParser {

    /**
     * Log tag passed to the DebugLogger.debug calls in this class.
     */
    private final static String TAG = "com.obrenor.clientcore.model.events.a";

    private static String getFrom(JSONObject eventData) {
        return eventData.optString("from", null);
    }

    private static String getTimestamp(JSONObject eventData) {
        return eventData.optString("timestamp", null);
    }

    /**
     * Returns null only when neither key is present; when both are present the "cid" value wins,
     * e.g. {"cid":"A","conversation_id":"B"} yields "A".
     */
    private static String getConversationId(JSONObject eventData) {
        // Prefer the short "cid" key, fall back to "conversation_id"
        return eventData.optString("cid", eventData.optString("conversation_id", null));
    }

    /**
     * Builds a member event from the envelope and its "body". The body and its "user" object are
     * expected to be present, while the body's "timestamp", "channel" and "media" objects are
     * optional and fall back to nulls, a default channel or false flags.
     */
    public static MemberEvent parseMemberEvent(final JSONObject eventData, final MemberStatus state) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseMemberEvent() with eventData: " + eventData + " state: " + state);
        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);
        final String clientRef = eventData.optString("client_ref", null);
        final JSONObject body = eventData.optJSONObject("body");
        final JSONObject jsonUser = body.optJSONObject("user");
        // The user id prefers "user_id" and falls back to "id", the same pattern the conversation
        // id uses for "cid".
        final String userId = jsonUser.optString("user_id", jsonUser.optString("id", null));
        final String name = jsonUser.optString("name", null);
        final String display_name = jsonUser.optString("display_name", null);
        final String image_url = jsonUser.optString("image_url", null);
        final String mediaMode = jsonUser.optString("media", null);
        User user = new User(userId, name, display_name, image_url, mediaMode);
        JSONObject jsonTimeStamp = body.optJSONObject("timestamp");
        // Each time is read separately, so a missing "timestamp" object leaves all three null;
        // note that the MemberTimeStamp constructor takes joined, left, invited in that order.
        String invited = (jsonTimeStamp == null) ? null : jsonTimeStamp.optString("invited", null);
        String joined = (jsonTimeStamp == null) ? null : jsonTimeStamp.optString("joined", null);
        String left = (jsonTimeStamp == null) ? null : jsonTimeStamp.optString("left", null);
        MemberTimeStamp memberTimeStamp = new MemberTimeStamp(joined, left, invited);
        // parseChannel returns a default APP channel when the body has no "channel" object, so
        // channel is never null here.
        Channel channel = parseChannel(body.optJSONObject("channel"));
        final JSONObject jsonMedia = body.optJSONObject("media");
        final JSONObject jsonAudioSettings = (jsonMedia != null) ? jsonMedia.optJSONObject("audio_settings") : null;
        // Each audio flag is false when "media" or "audio_settings" is missing, and optBoolean
        // also yields false for a missing or non-boolean key.
        final boolean enabled = (jsonAudioSettings != null) && jsonAudioSettings.optBoolean("enabled");
        final boolean muted = (jsonAudioSettings != null) && jsonAudioSettings.optBoolean("muted");
        final boolean earmuffed = (jsonAudioSettings != null) && jsonAudioSettings.optBoolean("earmuffed");
        String stateString = null, targetUUID = null;
        String initiatorIsSystem = null;
        String initiatorMemberId = null;
        String initiatorUserId = null;
        Initiator initiator = null;
        JsonConfig jc = null;
        try {
            // JsonConfig re-reads the body text so nested values can be fetched by key path; a
            // JsonSyntaxException inside this block leaves whichever of targetUUID and initiator
            // were not yet set as null, while the rest of the event is still built.
            jc = new JsonConfig(body.toString());
            // The initiator data is nested under the key named after the member state
            switch (state) {
                case JOINED:
                    stateString = "joined";
                    targetUUID = jc.getStringPath(new String[]{"initiator", stateString, "member_id"});
                    break;
                case LEFT:
                    stateString = "left";
                    targetUUID = jc.getStringPath(new String[]{"initiator", stateString, "member_id"});
                    break;
                case INVITED:
                    stateString = "invited";
                    targetUUID = jc.getStringPath(new String[]{"initiator", stateString, "member_id"});
                    break;
            }
            // These lookups use the state key chosen above, e.g. for LEFT they read
            // initiator.left.isSystem, initiator.left.member_id and initiator.left.user_id;
            // initiatorMemberId reads the same path as targetUUID.
            initiatorIsSystem = jc.getStringPath(new String[]{"initiator", stateString, "isSystem"});
            initiatorMemberId = jc.getStringPath(new String[]{"initiator", stateString, "member_id"});
            initiatorUserId = jc.getStringPath(new String[]{"initiator", stateString, "user_id"});
            // The initiator counts as system only when the looked-up value equals the exact string
            // "true"; any other value, including null, gives false.
            initiator = new Initiator("true".equals(initiatorIsSystem), initiatorMemberId, initiatorUserId);
        } catch (JsonSyntaxException ex) {
            DebugLogger.debug(TAG, "got bad syntax json " + jc);
        }

        // state.getValue() supplies the event's state value, while the enum itself chose the
        // initiator path above.
        return new MemberEvent(id, targetUUID, conversationId, timeStamp, from, state.getValue(), user, memberTimeStamp, channel, enabled, muted, earmuffed, initiator, clientRef);
    }

    /**
     * Text messages read only "text" and "event_id" from the body; the image representation and
     * the last payload argument of MessageEvent are passed as null.
     */
    public static MessageEvent parseTextMessageEvent(final JSONObject eventData, final MessageState state, final MessageType type) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseTextMessageEvent() with eventData: " + eventData + " state: " + state + " type: " + type);

        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        final JSONObject body = eventData.optJSONObject("body");
        final String text = body.optString("text", null);
        // event_id is -1 when the body has no "event_id" that optInt can convert to an int.
        final int event_id = body.optInt("event_id", -1);

        return new MessageEvent(id, from, conversationId, timeStamp, event_id, state, type, text, null, null);
    }

    /**
     * Image messages carry no text; the body's "representations" object is parsed into original,
     * medium and thumbnail images, and stays null when absent.
     */
    public static MessageEvent parseImageMessageEvent(final JSONObject eventData, final MessageState state, final MessageType type) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseImageMessageEvent() with eventData: " + eventData + " state: " + state + " type: " + type);

        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        final JSONObject body = eventData.optJSONObject("body");
        final int event_id = body.optInt("event_id", -1);
        ImageRepresentation representations = parseImageRepresentation(body.optJSONObject("representations"));

        return new MessageEvent(id, from, conversationId, timeStamp, event_id, state, type, null, representations, null);
    }

    /**
     * Delete events keep only the envelope fields and the body's "event_id", with every payload
     * argument null.
     */
    public static MessageEvent parseDeleteEvent(final JSONObject eventData, final MessageState state, final MessageType type) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseDeleteEvent() with eventData: " + eventData);
        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);
        final JSONObject body = eventData.optJSONObject("body");
        final int event_id = body.optInt("event_id", -1);

        return new MessageEvent(id, from, conversationId, timeStamp, event_id, state, type, null, null, null);

    }

    /**
     * Typing events read no body data; the state passed in by the caller is the whole payload.
     */
    public static TypingEvent parseTypingEvent(final JSONObject eventData, final TypingState state) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseTypingEvent() with eventData: " + eventData + " state: " + state);
        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        return new TypingEvent(id, from, conversationId, timeStamp, state);
    }

    /**
     * Media events derive both type and state from the body's "audio" and "video" strings, and
     * read only the muted and earmuffed flags from "media.audio_settings".
     */
    public static MediaEvent parseMediaEvent(final JSONObject eventData) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseMediaEvent() with eventData: " + eventData);
        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        JSONObject body = eventData.optJSONObject("body");
        String audio = body.optString("audio", null);
        String video = body.optString("video", null);
        JSONObject jMedia = body.optJSONObject("media");
        JSONObject jAudio_settings = (jMedia != null) ? jMedia.optJSONObject("audio_settings") : null;
        // Same false fallback as in member events; no "enabled" flag is read here.
        final boolean muted = (jAudio_settings != null) && jAudio_settings.optBoolean("muted");
        final boolean earmuffed = (jAudio_settings != null) && jAudio_settings.optBoolean("earmuffed");

        // Example: body {"audio":"false","video":"true"} gives type AUDIO because audio is checked
        // first, then state MEDIA_STATE_DISABLE because only the audio string is consulted for
        // AUDIO.
        MediaType mediaType = getMediaType(audio, video);
        MediaState mediaState = getMediaState(mediaType, audio, video);

        return new MediaEvent(id, from, conversationId, timeStamp, mediaType, mediaState, muted, earmuffed);


    }

    /**
     * Builds a media action event with type SUSPEND from the envelope fields plus the top-level
     * "to" recipient; no body fields are read.
     */
    public static MediaActionEvent parseMediaActionEvent(final JSONObject eventData, final MediaActionEventType mediaActionEventType, final MediaActionState MediaActionState) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseMediaActionEvent() with eventData: " + eventData + " mediaActionEventType:" + mediaActionEventType + " MediaActionState: " + MediaActionState);

        final Integer id = IncomingEventsParser.getId(eventData);
        final String from = IncomingEventsParser.getFrom(eventData);
        final String to = eventData.optString("to", null);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        return new MediaActionEvent(id, from, to, conversationId, timeStamp, MediaActionEventType.SUSPEND, MediaActionState);
    }

    /**
     * Works like parseMediaActionEvent, but the event type is EARMUFF.
     */
    public static MediaActionEvent parseMediaEarmuffEvent(final JSONObject eventData, final MediaActionEventType mediaActionEventType, final MediaActionState MediaActionState) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseMediaEarmuffEvent() with eventData: " + eventData + " mediaActionEventType: " + mediaActionEventType + " MediaActionState: " + MediaActionState);

        final Integer id = IncomingEventsParser.getId(eventData);
        final String from = IncomingEventsParser.getFrom(eventData);
        final String to = eventData.optString("to", null);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        return new MediaActionEvent(id, from, to, conversationId, timeStamp, MediaActionEventType.EARMUFF, MediaActionState);
    }

    /**
     * DTMF events read the digit and duration from the body; the digit is null when absent.
     */
    public static DTMFEvent parseDTMFEvent(final JSONObject eventData) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseDTMFEvent() with eventData: " + eventData);
        final String from = IncomingEventsParser.getFrom(eventData);
        final Integer id = IncomingEventsParser.getId(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);
        final String conversationId = IncomingEventsParser.getConversationId(eventData);

        final JSONObject body = eventData.optJSONObject("body");
        final String digit = body.optString("digit", null);
        // optInt without a default returns 0, so a missing duration becomes 0.
        final int duration = body.optInt("duration");

        return new DTMFEvent(id, from, conversationId, timeStamp, digit, duration);

    }

    /**
     * Example: type "custom:ping" gives sub type "ping"; a type without ':' makes indexOf return
     * -1, so substring(0) keeps the whole type; a null type gives an empty sub type.
     */
    public static CustomEvent parseCustomEvent(JSONObject eventData, String type) {
        // The sub type is the part of the type after the first ':'
        String subType = type != null ? type.substring(type.indexOf(":") + 1) : "";

        final Integer id = IncomingEventsParser.getId(eventData);
        // Unlike the shared helper, only "cid" is read here, with no "conversation_id" fallback.
        final String conversationId = eventData.optString("cid", null);
        final String from = IncomingEventsParser.getFrom(eventData);
        final String timeStamp = IncomingEventsParser.getTimestamp(eventData);


        eventData.optJSONObject("body");
        // optString renders the body object as JSON text, which Gson reads into an untyped HashMap
        // of the body's top-level keys; a missing body gives an empty string instead.
        final String strBody = eventData.optString("body", "");
        HashMap hashMapBody = new Gson().fromJson(strBody, HashMap.class);

        return new CustomEvent(id, from, conversationId, timeStamp, subType, hashMapBody);
    }

    /**
     * Builds a leg status event whose history holds one Leg per entry of the body's
     * "statusHistory" array, in array order.
     */
    public static LegStatusEvent parseLegStatusEvent(JSONObject eventData) {
        // optInt gives 0 when "id" is missing or not numeric.
        final Integer id = eventData.optInt("id");
        String conversationId = eventData.optString("cid", null);
        String from = eventData.optString("from", null);
        final String timeStamp = eventData.optString("timestamp", null);

        eventData.optString("application_id", null);
        final JSONObject body = eventData.optJSONObject("body");
        // The leg id and channel type come from the body once and are copied into every history
        // entry.
        final String legId = body.optString("leg_id");
        final String type = body.optString("type");
        body.optString("status");

        final JSONArray statusHistoryArray = body.optJSONArray("statusHistory");
        // The "statusHistory" array is expected to be present; its length fixes the size of the
        // result array.
        Leg[] statusHistory = new Leg[statusHistoryArray.length()];
        for (int i = 0; i < statusHistoryArray.length(); i++) {
            final JSONObject entity = statusHistoryArray.optJSONObject(i);
            // The event's conversation and sender end up taken from the last history entry
            conversationId = entity.optString("conversation_id", null);
            // With an empty history the top-level "cid" and "from" remain the event's values;
            // otherwise the last entry's values replace them.
            from = entity.optString("member_id", null);
            final String hstStatus = entity.optString("status", null);
            // The entry's "date" string goes into the Leg's last constructor argument, the same
            // one parseLegs fills with a leg's date.
            final String hstType = entity.optString("date", null);
            statusHistory[i] = new Leg(legId, ChannelType.fromString(type), hstStatus, conversationId, from, hstType);
        }

        return new LegStatusEvent(id, from, conversationId, timeStamp, statusHistory);
    }

    /**
     * RTC answer events read the answer text and rtc id from the body and the session destination
     * from the envelope. The id and the last constructor argument are passed as null, and no
     * sender is read.
     */
    public static RtcAnswerEvent parseRtcAnswerEvent(JSONObject eventData) {
        DebugLogger.debug(TAG, "IncomingEventsParser:parseRtcAnswerEvent() with eventData: " + eventData);
        final String timeStamp = eventData.optString("timestamp", null);
        final String conversationId = eventData.optString("cid", null);
        final String destination = eventData.optString("session_destination", null);
        final JSONObject body = eventData.optJSONObject("body");
        final String answer = body.optString("answer", null);
        final String rtcId = body.optString("rtc_id", null);

        return new RtcAnswerEvent(null, conversationId, timeStamp, answer, rtcId, destination, null);
    }

    /**
     * Audio takes precedence: a non-null audio string means AUDIO even when video is also present,
     * and NONE results only when both are null.
     */
    private static MediaType getMediaType(String audio, String video) {
        DebugLogger.debug(TAG, "IncomingEventsParser:getMediaType() with audioStr: " + audio + " videoStr: " + video);
        if (audio != null) {
            return MediaType.AUDIO;
        } else if (video != null) {
            return MediaType.VIDEO;
        } else return MediaType.NONE;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so strings such as "1" or "yes"
     * give MEDIA_STATE_DISABLE; NONE maps to MEDIA_STATE_UNKNOWN.
     */
    private static MediaState getMediaState(final MediaType eMediaType, final String audioStr, final String videoStr) {
        DebugLogger.debug(TAG, "IncomingEventsParser:getMediaState() with mediaType: " + eMediaType + " audioStr: " + audioStr + " videoStr: " + videoStr);
        switch (eMediaType) {
            case AUDIO:
                return Boolean.valueOf(audioStr) ? MediaState.MEDIA_STATE_ENABLE : MediaState.MEDIA_STATE_DISABLE;
            case VIDEO:
                return Boolean.valueOf(videoStr) ? MediaState.MEDIA_STATE_ENABLE : MediaState.MEDIA_STATE_DISABLE;
            default:
                return MediaState.MEDIA_STATE_UNKNOWN;
        }
    }

    /**
     * optInt returns 0 for a missing or non-numeric "id", so the boxed result is never null and 0
     * marks an absent id.
     */
    private static Integer getId(JSONObject eventData) {
        return eventData.optInt("id");
    }

    /**
     * With no channel object the default channel has type APP and null directions, knocking id and
     * legs; otherwise the raw "type" string is kept as given.
     */
    private static Channel parseChannel(JSONObject channelJSON) {
        if (null == channelJSON)
            return new Channel(ChannelType.APP.toString(), null, null, null, null);
        else {
            final String type = channelJSON.optString("type", null);
            ChannelType.fromString(type);
            final Direction from = parseDirection(channelJSON.optJSONObject("from"));
            final Direction to = parseDirection(channelJSON.optJSONObject("to"));
            String kNocking_id = channelJSON.optString("knocking_id", null);
            // Legs sit one level deeper than the channel, under channel.legs.legs.
            final Leg[] legs = parseLegs(channelJSON.optJSONObject("legs"));
            return new Channel(type, from, to, kNocking_id, legs);
        }
    }

    /**
     * Returns an empty array, not null, when either the "legs" object or its inner array is
     * missing; each array entry is expected to be an object.
     */
    private static Leg[] parseLegs(final JSONObject legsObject) {
        if (legsObject == null) {
            return new Leg[0];
        }
        final JSONArray legsArray = legsObject.optJSONArray("legs");
        if (legsArray == null) {
            return new Leg[0];
        }
        final Leg[] parsedLegs = new Leg[legsArray.length()];
        for (int i = 0; i < legsArray.length(); i++) {
            final JSONObject legEntity = legsArray.optJSONObject(i);
            final String conversationId = legEntity.optString("conversation_id", null);
            final String memberId = legEntity.optString("member_id", null);
            final String status = legEntity.optString("status", null);
            final String date = legEntity.optString("date", null);
            final String id = legEntity.optString("id", null);
            final String type = legEntity.optString("type", null);
            // Unlike the history entries in parseLegStatusEvent, each leg here carries its own id
            // and type.
            parsedLegs[i] = new Leg(id, ChannelType.fromString(type), status, conversationId, memberId, date);
        }
        return parsedLegs;
    }

    /**
     * Returns null when the direction object is absent, so a channel's from and to may each be
     * null; the type is kept as the raw string.
     */
    private static Direction parseDirection(JSONObject fromJSON) {
        if (null == fromJSON)
            return null;
        else {
            final String type = fromJSON.optString("type", null);
            ChannelType.fromString(type);
            final String user = fromJSON.optString("user", null);
            final String number = fromJSON.optString("number", null);
            final String extension = fromJSON.optString("extension", null);
            final String uri = fromJSON.optString("uri", null);
            return new Direction(type, user, number, uri, extension);
        }
    }

    /**
     * The "size" value is read as a string and passed as the last argument, and the constructor
     * takes the url before the id.
     */
    private static Image parseImage(JSONObject imageJSON) {
        if (null == imageJSON)
            return null;
        else {
            final String id = imageJSON.optString("id", null);
            final String url = imageJSON.optString("url", null);
            final String body = imageJSON.optString("size", null);
            final String type = imageJSON.optString("type", null);
            return new Image(url, id, type, body);
        }
    }

    /**
     * Each of the three sizes is null when its key is missing, and the whole representation is
     * null when the object itself is absent.
     */
    private static ImageRepresentation parseImageRepresentation(JSONObject representationJSON) {
        if (null == representationJSON)
            return null;
        else {
            final String id = representationJSON.optString("id", null);
            final Image original = parseImage(representationJSON.optJSONObject("original"));
            final Image medium = parseImage(representationJSON.optJSONObject("medium"));
            final Image thumbnail = parseImage(representationJSON.optJSONObject("thumbnail"));
            return new ImageRepresentation(id, original, medium, thumbnail);
        }
    }
}
