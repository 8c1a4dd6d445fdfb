/*
 * Fronts a NetworkManager and an optional RtcManager behind one client. Most calls log, add the
 * stored Context and hand off to the NetworkManager, usually wrapping the caller's callback in a
 * ForwardingCallback with this client as its ApiErrorHandler. That is how handleError can turn
 * session or token failures into DISCONNECTED reports on the ConnectionListener. Sign-in runs in
 * two stages: login registers a network listener and opens the socket, and only when that listener
 * sees CONNECTED does startLogin send the token to the rest host, store the session id, hand the
 * User to the caller and report CONNECTED. Media calls do nothing when no RtcManager was given,
 * and the nested builder supplies every default.
 */
package conversation;

import android.content.Context;

import chat.typing.ChatMessage;

import com.obrenor.clientcore.model.events.RtcAnswerEvent;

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
import com.obrenor.clientcore.model.user.User;
import com.obrenor.minirtcsdk.MediaInfo;

import conversation2.ApiErrorHandler;
import conversation2.ConversationApiError;
import conversation2.ForwardingCallback;

import com.obrenor.clientcore.model.enums.MediaStreamType;
import connection.SocketConnectResult;
import network.NetworkManager;
import network.NetworkState;
import network.NetworkListener;
import com.obrenor.clientcore.model.user.UserSession;
import app.identity2.DeviceInfo;
import logging.DebugLogger;
import app.log.Logger2;

import com.obrenor.client.NexmoPageOrder;

import webrtc.DefaultRtcManager;

import java.util.HashMap;

public class CoreConversationClient implements ApiErrorHandler {

    /**
     * Stored as given and passed to every NetworkManager call; the builder always supplies the
     * application context here.
     */
    private final Context context;
    private final String restEnvironmentHost;
    private final String environmentHost;
    private final String endpointPath;
    private final String imageProcessingServiceUrl;
    /**
     * Receives every status change through notifyConnectionStatusChanged; it is called without a
     * null check, so it must be set.
     */
    private final ConnectionListener connectionListener;
    /**
     * May be null: isRtcSupported checks only this field, and a null value turns each media call
     * into a logged no-op and drops RTC answers.
     */
    private final RtcManager rtcManager;
    private final NetworkManager networkManager;
    /**
     * Used only when the constructor initializes the RtcManager, as is mediaEnabled below.
     */
    private final String[] iceServers;
    private final boolean mediaEnabled;
    /**
     * Tag passed to every DebugLogger call in this class.
     */
    private final static String TAG = "W7.a";

    CoreConversationClient(Context context, String restEnvironmentHost, String environmentHost, String endpointPath, String imageProcessingServiceUrl,
                           ConnectionListener connectionListener, Logger2.LogLevel logLevel, long timeoutMs, RtcManager rtcManager,
                           String[] iceServers, boolean mediaEnabled) {
        // Supplies a new NetworkManager and delegates, so all field setup and RTC initialization
        // happen in the other constructor before the log line below runs.
        this(context, restEnvironmentHost, environmentHost, endpointPath, imageProcessingServiceUrl, connectionListener, logLevel, timeoutMs, rtcManager,
                new NetworkManager(), iceServers, mediaEnabled);

        DebugLogger.debug(TAG, "CoreConversationClient:" + "CoreConversationClient() with restEnvironmentHost: " + restEnvironmentHost + " environmentHost: " + environmentHost + " endpointPath: " + endpointPath + " imageProcessingServiceUrl: " + imageProcessingServiceUrl + " logLevel: " + logLevel + " rtcManager: " + rtcManager);
    }

    /* package */ CoreConversationClient(Context context, String restEnvironmentHost, String environmentHost, String endpointPath, String imageProcessingServiceUrl,
                                         ConnectionListener connectionListener, Logger2.LogLevel logLevel, long timeoutMs, RtcManager rtcManager, NetworkManager networkManager,
                                         String[] iceServers, boolean mediaEnabled) {
        // Takes the NetworkManager from the caller, so another instance can be supplied; the other
        // constructor passes a fresh one. This first log line runs before the new log level is
        // applied.
        DebugLogger.debug(TAG, "CoreConversationClient:" + "CoreConversationClient() with restEnvironmentHost: " + restEnvironmentHost + " environmentHost : " + environmentHost
                + " endpointPath: " + endpointPath + " imageProcessingServiceUrl: " + imageProcessingServiceUrl + " logLevel: " + logLevel + " rtcManager: " + rtcManager + " networkManager: " + networkManager);
        // Log level and network timeout go to DebugLogger through static calls, not to this
        // instance.
        DebugLogger.setLogLevel(logLevel);
        DebugLogger.setNetworkTimeout(timeoutMs);
        this.context = context;
        this.restEnvironmentHost = restEnvironmentHost;
        this.environmentHost = environmentHost;
        this.endpointPath = endpointPath;
        this.imageProcessingServiceUrl = imageProcessingServiceUrl;
        this.networkManager = networkManager;
        this.connectionListener = connectionListener;
        this.rtcManager = rtcManager;
        this.iceServers = iceServers;
        this.mediaEnabled = mediaEnabled;

        // RTC initialization is skipped entirely when no RtcManager was given.
        if (isRtcSupported()) {
            rtcManager.initialize(networkManager, context, logLevel, timeoutMs, iceServers, mediaEnabled);
        }
    }

    public void getUser(String userId, final ApiCallback<User> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "getUser() with userId: " + userId);
        // The ForwardingCallback receives both the caller's callback and this client as its
        // ApiErrorHandler, the same pairing used by the other wrapped calls below.
        networkManager.getUser(context, userId, new ForwardingCallback<>(callback, this));
    }

    public void getConversationInfo(String conversation, final ApiCallback<Conversation> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "getConversationInfo() with conversationId: " + conversation);
        networkManager.getConversationInfo(context, conversation, new ForwardingCallback<>(callback, this));
    }

    public void getEvents(String conversationId, Integer startSequence, Integer endSequence, Integer pageSize, String eventType, NexmoPageOrder order, final String cursor, final ApiCallback<com.obrenor.clientcore.model.PageResponse<Event>> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "getEvents() with conversationId: " + conversationId);
        // Unlike getUser, the caller's callback reaches the NetworkManager unwrapped, with no
        // ForwardingCallback and no error handler. The order argument is passed before eventType,
        // the reverse of this method's own parameter order.
        networkManager.getEvents(context, conversationId, startSequence, endSequence, pageSize, order, eventType, cursor, callback);
    }

    public ChatMessage.Status sendTypingTextOn(String cid, final String memberId) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "sendTypingTextOn() with conversationId: " + cid + " memberId: " + memberId);
        // Returns the NetworkManager's status directly instead of reporting through a callback;
        // sendTypingTextOff below works the same way.
        return networkManager.sendTypingTextOn(context, cid, memberId);
    }

    public ChatMessage.Status sendTypingTextOff(String cid, final String memberId) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "sendTypingTextOff() with conversationId: " + cid + " memberId: " + memberId);
        return networkManager.sendTypingTextOff(context, cid, memberId);
    }

    public void sendTextMessage(String cid, final String memberId, String text, final ApiCallback<Void> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "sendTextMessage() with conversationId: " + cid + " memberId: " + memberId + " message: " + text);
        networkManager.sendTextMessage(context, cid, memberId, text, new ForwardingCallback<>(callback, this));
    }

    public void sendTextWithData(String cid, final String memberId, String text, HashMap<String, Object> data, final ApiCallback<Void> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "sendTextWithData() with conversationId: " + cid + " memberId: " + memberId + " message: " + text + " data: " + data);
        networkManager.sendTextWithData(context, cid, memberId, text, data, new ForwardingCallback<>(callback, this));
    }

    public void deleteConversation(String cid) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "deleteConversation() with conversationId: " + cid);
        // There is no caller callback: success and failure are only logged, though the wrapper
        // still carries this client as error handler.
        networkManager.deleteConversation(context, cid, new ForwardingCallback<>(new ApiCallback<Void>() {
            @Override
            public void onError(ConversationApiError apiError) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "deleteConversation:onError() with error: " + apiError.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "deleteConversation:onSuccess()");
            }
        }, this));
    }

    public UserSession getSession() {
        return networkManager.getSession();
    }

    public void disablePushNotifications(final ApiCallback<Void> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "disablePushNotifications()");
        networkManager.disablePushNotifications(context, new ForwardingCallback<>(callback, this));
    }

    /**
     * Runs three stages in order. First the server logout; on its success, a DISCONNECTED/LOGOUT
     * report and a socket disconnect; on disconnect success, clearing the NetworkManager and
     * resetting the device id. A failed logout is only logged, so no status change is reported,
     * and this callback is not wrapped in a ForwardingCallback.
     */
    public void logout() {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "logout() ");
        networkManager.logout(context, new ApiCallback<Void>() {
            @Override
            public void onError(ConversationApiError apiError) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "logout:onError() with error: " + apiError.getMessage());
            }

            @Override
            public void onSuccess(Void result) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "logout:onSuccess()");
                // The listener hears DISCONNECTED before the socket disconnect starts, not after
                // it completes.
                notifyConnectionStatusChanged(ConnectionListener.ConnectionStatus.DISCONNECTED, ConnectionListener.Reason.LOGOUT);
                networkManager.disconnect(new ApiCallback<NetworkState>() {
                    @Override
                    public void onError(ConversationApiError apiError) {
                        DebugLogger.debug(TAG, "CoreConversationClient:" + "logout:disconnect:onError() with error: " + apiError.getMessage());
                    }

                    @Override
                    public void onSuccess(NetworkState result) {
                        DebugLogger.debug(TAG, "CoreConversationClient:" + "logout:disconnect:onSuccess() with network state: " + result);
                        // Reached only when the disconnect succeeds; if it fails, the
                        // NetworkManager keeps its state and the device id is not reset.
                        networkManager.clear();
                        DeviceInfo.resetUniqueId(context);
                    }
                });

            }
        });
    }

    public void startMedia(String cid, String memberId, MediaStreamType audioStreamType, MediaStreamType videoStreamType) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "startMedia() with conversationId: " + cid + " memberId: " + memberId + " audioStreamType: " + audioStreamType + " videoStreamType: " + videoStreamType);
        if (!isRtcSupported()) {
            DebugLogger.warn(TAG, "CoreConversationClient:" + "startMedia() media is unsupported");
            return;
        }
        // The conversation id fills both of the first two MediaInfo arguments, with the member id
        // as the third.
        MediaInfo mediaInfo = new MediaInfo(cid, cid, memberId);
        rtcManager.startMedia(mediaInfo, audioStreamType, videoStreamType);
    }

    public void disableMedia(String cid) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "disableMedia() with conversationId: " + cid);
        if (!isRtcSupported()) {
            DebugLogger.warn(TAG, "CoreConversationClient:" + "disableMedia() media is unsupported");
            return;
        }
        // Stopping needs only the conversation id, not the member or stream types used to start.
        rtcManager.stopMedia(cid);
    }

    private boolean isRtcSupported() {
        // Support depends solely on a non-null RtcManager; mediaEnabled plays no part in this
        // check.
        return rtcManager != null;
    }

    public void registerToSipEvents(final EventListener<CustomEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToSipEvents() ");
        // The listener receives CustomEvent objects; registration is delegated unchanged.
        networkManager.registerToSipEvents(listener);
    }

    public void registerToMemberEvents(final EventListener<MemberEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToMemberEvents() ");
        networkManager.registerToMemberEvents(listener);
    }

    public void registerToMessageEvents(final EventListener<MessageEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToMessageEvents() ");
        networkManager.registerToMessageEvents(listener);
    }

    public void registerToTypingEvents(final EventListener<TypingEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToTypingEvent() ");
        networkManager.registerToTypingEvents(listener);
    }

    public void sendCustomEvent(String conversationId, final String memberId, String customEventType, HashMap<String, Object> eventDetails, final ApiCallback<Void> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "sendCustomEvent() with conversationId: " + conversationId + " memberId: " + memberId + " customType: " + customEventType + " customData:" + eventDetails);
        // As with getEvents, the callback is handed to the NetworkManager unwrapped.
        networkManager.sendCustomEvent(context, conversationId, memberId, customEventType, eventDetails, callback);
    }

    public void registerToDTMFEvents(final EventListener<DTMFEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToDTMFEvents() ");
        networkManager.registerToDTMFEvents(listener);
    }

    public void registerToLegStatusEvents(final EventListener<LegStatusEvent> listener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToLegStatusEvents() ");
        networkManager.registerToLegStatusEvents(listener);
    }

    public void registerToMediaEvents(final EventListener<MediaEvent> mediaListener, final EventListener<MediaActionEvent> mediaActionListener) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToMediaEvents() ");
        // Besides passing both caller listeners on, this registers an internal RTC answer
        // listener, so SDP answers reach the RtcManager only once this method has been called.
        networkManager.registerToMediaEvents(mediaListener, mediaActionListener);

        networkManager.registerToRtcAnswerEvents(new EventListener<RtcAnswerEvent>() {
            @Override
            public void onEvent(RtcAnswerEvent event) {
                DebugLogger.debug(TAG, "registerToMediaEvents:onEvent RtcAnswerEvent with rtc answer event: " + event);
                // Checked at event time; with no RtcManager the answer is logged and dropped.
                if (isRtcSupported()) {
                    rtcManager.onRtcAnswer(event.getConversationId(), event.getSdpAnswer(), event.getRtcId());
                }
            }
        });
    }

    @Override
    public void handleError(ConversationApiError apiError) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "handleError with apiError: " + apiError);
        // Example: an error whose type maps to TOKEN_EXPIRED yields a DISCONNECTED report with
        // that reason. A type mapping to any reason outside didErrorCauseLogout's list is logged
        // and otherwise ignored.
        ConnectionListener.Reason reason = ConnectionListener.Reason.fromString(apiError.getType());
        if (didErrorCauseLogout(reason)) {
            notifyConnectionStatusChanged(ConnectionListener.ConnectionStatus.DISCONNECTED, reason);
        }
    }

    public SocketConnectResult login(final String authToken, final ApiCallback<User> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "login()");
        // The network listener is registered before connect, so it is in place when the socket
        // reports CONNECTED. The caller's callback is not called here but from startLogin on
        // success; the connect callback below only logs.
        registerToNetworkChanges(authToken, callback);
        return networkManager.connect(context, environmentHost, endpointPath, new ApiCallback<NetworkState>() {
            @Override
            public void onError(ConversationApiError apiError) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "connect:onError() with error: " + apiError.getMessage());
            }

            @Override
            public void onSuccess(NetworkState result) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "connect:onSuccess() with network state: " + result);
            }
        });
    }

    private void registerToNetworkChanges(final String authToken, final ApiCallback<User> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToNetworkChanges()");
        // Maps socket states onto listener statuses. Socket CONNECTED is still reported as
        // CONNECTING because the user login it starts has not finished, the three transitional
        // states also give CONNECTING, and anything else gives DISCONNECTED. Example: RECONNECTING
        // gives CONNECTING with reason UNKNOWN.
        networkManager.registerNetworkListener(new NetworkListener() {
            @Override
            public void onNetworkStateChange(NetworkState networkState, Object[] args) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "registerToNetworkChanges:onNetworkStateChange() with state: " + networkState);
                ConnectionListener.Reason reason = ConnectionListener.Reason.UNKNOWN;
                ConnectionListener.ConnectionStatus status;
                switch (networkState) {
                    case CONNECTED:
                        status = ConnectionListener.ConnectionStatus.CONNECTING;
                        // Every time the socket reports CONNECTED, a login is started with the
                        // token and callback captured when login was called.
                        startLogin(authToken, callback);
                        break;
                    case CONNECTING:
                    case RECONNECTED:
                    case RECONNECTING:
                        status = ConnectionListener.ConnectionStatus.CONNECTING;
                        break;
                    default:
                        status = ConnectionListener.ConnectionStatus.DISCONNECTED;
                        // The first extra argument, if any, becomes the reason through its string
                        // form; with no arguments the reason stays UNKNOWN.
                        if (args.length > 0) {
                            reason = ConnectionListener.Reason.fromString(String.valueOf(args[0]));
                        }
                        break;
                }
                notifyConnectionStatusChanged(status, reason);
            }
        });
    }

    private void startLogin(String authToken, final ApiCallback<User> callback) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "startLogin() with restEnvironmentHost: " + restEnvironmentHost);
        // On failure the caller's callback is never called: the listener gets DISCONNECTED with a
        // reason taken from the error type, and the socket is disconnected, with that outcome only
        // logged.
        networkManager.login(context, restEnvironmentHost, authToken, new ApiCallback<UserSession>() {
            @Override
            public void onError(ConversationApiError apiError) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "startLogin:onError() with error: " + apiError);
                ConnectionListener.Reason reason = ConnectionListener.Reason.fromString(apiError.getType());
                notifyConnectionStatusChanged(ConnectionListener.ConnectionStatus.DISCONNECTED, reason);
                networkManager.disconnect(new ApiCallback<NetworkState>() {
                    @Override
                    public void onError(ConversationApiError apiError) {
                        DebugLogger.debug(TAG, "CoreConversationClient:" + "startLogin:disconnect:onError() with error: " + apiError);
                    }

                    @Override
                    public void onSuccess(NetworkState result) {
                        DebugLogger.debug(TAG, "CoreConversationClient:" + "startLogin:disconnect:onSuccess() with network state: " + result);
                    }
                });
            }

            @Override
            public void onSuccess(UserSession result) {
                DebugLogger.debug(TAG, "CoreConversationClient:" + "startLogin:onSuccess() with user: " + result.getUser());
                // The session id is stored before the caller's callback runs, and the
                // CONNECTED/LOGIN report comes only after that callback returns.
                networkManager.setSessionId(result.getSessionId());
                callback.onSuccess(result.getUser());
                notifyConnectionStatusChanged(ConnectionListener.ConnectionStatus.CONNECTED, ConnectionListener.Reason.LOGIN);
            }
        });
    }


    private void notifyConnectionStatusChanged(ConnectionListener.ConnectionStatus status, ConnectionListener.Reason reason) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "notifyConnectionStatusChanged with status: " + status + " reason: " + reason);
        // Single point through which each status change reaches the listener, logged first.
        connectionListener.onConnectionStatusChanged(status, reason);
    }

    private boolean didErrorCauseLogout(ConnectionListener.Reason reason) {
        DebugLogger.debug(TAG, "CoreConversationClient:" + "didErrorCauseLogout with reason: " + reason);
        // Six reasons count as a forced sign-out. The switch has no default, so every other
        // reason, UNKNOWN included, falls through to false.
        switch (reason) {
            case SESSION_INVALID:
            case MAX_SESSIONS:
            case TOKEN_INVALID:
            case TOKEN_EXPIRED:
            case TERMINATED:
            case LOGOUT:
                return true;
        }
        return false;
    }

    /**
     * Holds the defaults that build passes straight to the constructor: CRITICAL log level, a
     * timeout of 0, one STUN server, mediaEnabled false and a DefaultRtcManager, so clients built
     * here support RTC.
     */
    public static class CoreConversationClientBuilder {
        private String restEnvironmentHost = "https://api.obrenor.com/";
        private String environmentHost = "https://ws.obrenor.com";
        private String endpointPath = "/rtc/";
        private String imageProcessingServiceUrl = "v1/image/";
        private Logger2.LogLevel logLevel = Logger2.LogLevel.CRITICAL;
        private long networkTimeout = 0;
        private String[] iceServers = new String[]{"stun:stun.l.google.com:19302"};
        /**
         * Created once per builder, so every client built from the same builder shares this
         * RtcManager instance and initializes it again.
         */
        private RtcManager rtcManager = new DefaultRtcManager();
        private boolean mediaEnabled;


        public CoreConversationClient build(Context context, ConnectionListener listener) {
            // The application context is taken from the given one, so the client does not keep an
            // Activity or other short-lived context alive.
            return new CoreConversationClient(context.getApplicationContext(), restEnvironmentHost, environmentHost, endpointPath, imageProcessingServiceUrl, listener, logLevel, networkTimeout, rtcManager, iceServers, mediaEnabled);
        }

        public CoreConversationClientBuilder setEndpointPath(String endpointUrl) {
            this.endpointPath = endpointUrl;
            return this;
        }

        public CoreConversationClientBuilder setEnvironmentHost(String environmentUrl) {
            this.environmentHost = environmentUrl;
            return this;
        }

        public CoreConversationClientBuilder setNetworkTimeout(long timeoutMs) {
            this.networkTimeout = timeoutMs;
            return this;
        }

        public CoreConversationClientBuilder setLogLevel(Logger2.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public CoreConversationClientBuilder setRestEnvironmentHost(String restEnvironmentUrl) {
            this.restEnvironmentHost = restEnvironmentUrl;
            return this;
        }

        public CoreConversationClientBuilder setIceServers(String[] iceServers) {
            // Stores the array reference itself, so later changes to the caller's array affect
            // clients built from it.
            this.iceServers = iceServers;
            return this;
        }

        public CoreConversationClientBuilder setMediaEnabled(boolean mediaEnabled) {
            this.mediaEnabled = mediaEnabled;
            return this;
        }
    }
}
