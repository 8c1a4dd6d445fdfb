// Stand-in for the messaging client SDK's network manager (not served; the messaging server can't be
// had here). It runs over the tree's socket layer (socket.SocketManagerImpl): connection states reach
// the registered listener, incoming events reach the app.events2 processors, and every request is
// emitted on the socket with a tid and answered by its "<event>:success" response. Without a server
// the connection attempt ends in CONNECT_ERROR and each request reports that the socket is not connected.
package network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obrenor.client.NexmoPageOrder;
import com.obrenor.clientcore.model.PageResponse;
import com.obrenor.clientcore.model.PageResponseDeserializer;
import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.enums.EarmuffAction;
import com.obrenor.clientcore.model.enums.MemberStatus;
import com.obrenor.clientcore.model.enums.MessageState;
import com.obrenor.clientcore.model.enums.MessageType;
import com.obrenor.clientcore.model.enums.SuspendAction;
import com.obrenor.clientcore.model.enums.TypingState;
import com.obrenor.clientcore.model.events.CustomEvent;
import com.obrenor.clientcore.model.events.DTMFEvent;
import com.obrenor.clientcore.model.events.Event;
import com.obrenor.clientcore.model.events.EventDeserializer;
import com.obrenor.clientcore.model.events.LegStatusEvent;
import com.obrenor.clientcore.model.events.MediaActionEvent;
import com.obrenor.clientcore.model.events.MediaEvent;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.events.RtcAnswerEvent;
import com.obrenor.clientcore.model.events.TypingEvent;
import com.obrenor.clientcore.model.user.User;
import com.obrenor.clientcore.model.user.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

import app.events2.CustomEventProcessor;
import app.events2.DeleteEventProcessor;
import app.events2.DtmfEventProcessor;
import app.events2.ImageMessageEventProcessor;
import app.events2.LegStatusEventProcessor;
import app.events2.MediaEarmuffEventProcessor;
import app.events2.MediaEventProcessor;
import app.events2.MediaSuspendEventProcessor;
import app.events2.MemberEventProcessor;
import app.events2.RtcAnswerEventProcessor;
import app.events2.TextMessageEventProcessor;
import app.events2.TypingEventProcessor;
import app.identity2.DeviceInfo;
import chat.typing.ChatMessage;
import chat.typing.TypingMessage;
import connection.SocketConnectResult;
import conversation.ApiCallback;
import conversation.EventListener;
import conversation2.ConversationApiError;
import logging.DebugLogger;
import request.RequestProcessor;
import request.SocketRequest;
import socket.SocketManager;
import socket.SocketManagerImpl;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getName();

    private final SocketManager socketManager = new SocketManagerImpl();
    private String sessionId;
    private UserSession session;

    public SocketConnectResult connect(Context context, String host, String path, ApiCallback<NetworkState> callback) {
        socketManager.addConnectionListener(NetworkState.CONNECTED, callback);
        SocketConnectResult result = socketManager.connect(context, host, path);
        if (result != SocketConnectResult.SUCCESS) {
            callback.onError(ConversationApiError.create(result.name(), "Couldn't connect to " + host));
        }
        return result;
    }

    public void registerNetworkListener(NetworkListener listener) {
        socketManager.setNetworkListener(listener);
    }

    /** Closes the socket; the callback hears DISCONNECTED. */
    public void disconnect(ApiCallback<NetworkState> callback) {
        if (socketManager.getNetworkState() == NetworkState.CONNECTED) {
            socketManager.addConnectionListener(NetworkState.DISCONNECTED, callback);
            socketManager.shutdown();
        } else {
            socketManager.shutdown();
            callback.onSuccess(NetworkState.DISCONNECTED);
        }
    }

    /** Drops the listeners, processors, pending requests and the session. */
    public void clear() {
        socketManager.clearData();
        sessionId = null;
        session = null;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /** The session of the last successful login; null before it and after clear. */
    public UserSession getSession() {
        return session;
    }

    public void login(Context context, String restHost, String authToken, final ApiCallback<UserSession> callback) {
        DebugLogger.debug(TAG, "login() for " + restHost);
        send(context, "session:login", put(put(new JSONObject(), "token", authToken), "device_id", DeviceInfo.getUniqueId(context)),
                body -> session = new Gson().fromJson(body.toString(), UserSession.class), callback);
    }

    public void logout(Context context, ApiCallback<Void> callback) {
        send(context, "session:logout", new JSONObject(), null, callback);
    }

    public void disablePushNotifications(Context context, ApiCallback<Void> callback) {
        send(context, "push:unsubscribe", put(new JSONObject(), "device_id", DeviceInfo.getUniqueId(context)), null, callback);
    }

    public void getUser(Context context, String userId, ApiCallback<User> callback) {
        send(context, "user:get", put(new JSONObject(), "user_id", userId),
                body -> new Gson().fromJson(body.toString(), User.class), callback);
    }

    public void getConversationInfo(Context context, String conversationId, ApiCallback<Conversation> callback) {
        send(context, "conversation:get", put(new JSONObject(), "cid", conversationId),
                body -> new Gson().fromJson(body.toString(), Conversation.class), callback);
    }

    public void deleteConversation(Context context, String conversationId, ApiCallback<Void> callback) {
        send(context, "conversation:delete", put(new JSONObject(), "cid", conversationId), null, callback);
    }

    @SuppressWarnings("unchecked")
    public void getEvents(Context context, String conversationId, Integer startId, Integer endId, Integer pageSize, NexmoPageOrder order,
                          String eventType, String cursor, ApiCallback<PageResponse<Event>> callback) {
        JSONObject body = put(new JSONObject(), "cid", conversationId);
        try {
            body.put("start_id", startId).put("end_id", endId).put("page_size", pageSize).put("event_type", eventType)
                    .put("cursor", cursor).put("order", order != null ? order.getValue() : null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(PageResponse.class,
                new PageResponseDeserializer<Event>("events", new EventDeserializer(conversationId), Event.class)).create();
        send(context, "conversation:events", body, response -> (PageResponse<Event>) gson.fromJson(response.toString(), PageResponse.class), callback);
    }

    public void sendTextMessage(Context context, String conversationId, String memberId, String text, ApiCallback<Void> callback) {
        sendTextWithData(context, conversationId, memberId, text, null, callback);
    }

    public void sendTextWithData(Context context, String conversationId, String memberId, String text, HashMap<String, Object> data,
                                 ApiCallback<Void> callback) {
        JSONObject body = put(new JSONObject(), "text", text);
        if (data != null) {
            put(body, "data", new JSONObject(data));
        }
        send(context, MessageType.TEXT.getValue(), message(conversationId, memberId, body), null, callback);
    }

    public void sendCustomEvent(Context context, String conversationId, String memberId, String customType, HashMap<String, Object> data,
                                ApiCallback<Void> callback) {
        send(context, "custom:" + customType, message(conversationId, memberId, data != null ? new JSONObject(data) : new JSONObject()),
                null, callback);
    }

    public ChatMessage.Status sendTypingTextOn(Context context, String conversationId, String memberId) {
        return socketManager.sendRequest(context, new TypingMessage(conversationId, memberId, TypingState.ON));
    }

    public ChatMessage.Status sendTypingTextOff(Context context, String conversationId, String memberId) {
        return socketManager.sendRequest(context, new TypingMessage(conversationId, memberId, TypingState.OFF));
    }

    public void registerToSipEvents(EventListener<CustomEvent> listener) {
        socketManager.addEventProcessor(new CustomEventProcessor(listener));
    }

    public void registerToMemberEvents(EventListener<MemberEvent> listener) {
        for (MemberStatus status : new MemberStatus[]{MemberStatus.JOINED, MemberStatus.INVITED, MemberStatus.LEFT}) {
            socketManager.addEventProcessor(new MemberEventProcessor(listener, status));
        }
    }

    public void registerToMessageEvents(EventListener<MessageEvent> listener) {
        for (MessageState state : new MessageState[]{MessageState.CREATED, MessageState.DELIVERED, MessageState.SEEN}) {
            socketManager.addEventProcessor(new TextMessageEventProcessor(listener, state, MessageType.TEXT));
            socketManager.addEventProcessor(new ImageMessageEventProcessor(listener, state, MessageType.IMAGE));
        }
        socketManager.addEventProcessor(new DeleteEventProcessor(listener, MessageState.DELETED, MessageType.GENERAL));
    }

    public void registerToTypingEvents(EventListener<TypingEvent> listener) {
        socketManager.addEventProcessor(new TypingEventProcessor(listener, TypingState.ON));
        socketManager.addEventProcessor(new TypingEventProcessor(listener, TypingState.OFF));
    }

    public void registerToDTMFEvents(EventListener<DTMFEvent> listener) {
        socketManager.addEventProcessor(new DtmfEventProcessor(listener));
    }

    public void registerToLegStatusEvents(EventListener<LegStatusEvent> listener) {
        socketManager.addEventProcessor(new LegStatusEventProcessor(listener));
    }

    public void registerToMediaEvents(EventListener<MediaEvent> mediaListener, EventListener<MediaActionEvent> mediaActionListener) {
        socketManager.addEventProcessor(new MediaEventProcessor(mediaListener));
        for (SuspendAction action : SuspendAction.values()) {
            socketManager.addEventProcessor(new MediaSuspendEventProcessor(mediaActionListener, action));
        }
        for (EarmuffAction action : EarmuffAction.values()) {
            socketManager.addEventProcessor(new MediaEarmuffEventProcessor(action, mediaActionListener));
        }
    }

    public void registerToRtcAnswerEvents(EventListener<RtcAnswerEvent> listener) {
        socketManager.addEventProcessor(new RtcAnswerEventProcessor(listener));
    }

    private static JSONObject message(String conversationId, String memberId, JSONObject body) {
        return put(put(put(new JSONObject(), "cid", conversationId), "from", memberId), "body", body);
    }

    private static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private <T> void send(Context context, String eventName, JSONObject body, Parser<T> parser, ApiCallback<T> callback) {
        if (sessionId != null) {
            put(body, "session_id", sessionId);
        }
        socketManager.sendProcessedRequest(context, new Request<>(eventName, body, parser, callback));
    }

    private interface Parser<T> {
        T parse(JSONObject response) throws JSONException;
    }

    /** One request on the socket, paired with its response by the tid. */
    private static final class Request<T> implements SocketRequest<ApiCallback<T>, T>, RequestProcessor<T> {
        private final String tid = UUID.randomUUID().toString();
        private final String eventName;
        private final JSONObject body;
        private final Parser<T> parser;
        private final ApiCallback<T> callback;

        Request(String eventName, JSONObject body, Parser<T> parser, ApiCallback<T> callback) {
            this.eventName = eventName;
            this.body = put(body, "tid", tid);
            this.parser = parser;
            this.callback = callback;
        }

        @Override
        public String getTid() {
            return tid;
        }

        @Override
        public String getEventName() {
            return eventName;
        }

        @Override
        public Object[] getArgs() {
            return new Object[]{body};
        }

        @Override
        public String getResponseEvent() {
            return eventName + ":success";
        }

        @Override
        public ApiCallback<T> getCallback() {
            return callback;
        }

        @Override
        public SocketRequest<ApiCallback<T>, T> getRequest() {
            return this;
        }

        @Override
        public void handleResponse(JSONObject response) throws JSONException {
            callback.onSuccess(parser != null ? parser.parse(response) : null);
        }

        @Override
        public void handleError(String eventName, JSONObject response) {
            callback.onError(ConversationApiError.create(response.optString("type", eventName), response.optString("description", null), tid,
                    response.optString("cid", null)));
        }
    }
}
