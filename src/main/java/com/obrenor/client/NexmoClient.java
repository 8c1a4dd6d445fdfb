/*
 * Holds the single client instance that owns the core conversation client and tracks login and
 * connection state. NexmoClientInitializer.initialize creates the instance once from its
 * configuration; the constructor builds the core client with a connection callback that updates
 * connectionStatus, clears the user on disconnect and forwards state to the registered
 * SessionListener. A successful login stores the user and wires the member and message event
 * handlers, while getConversation and disablePushNotifications fail with NotConnectedError until
 * the connection reports CONNECTED. New calls and conversations reach listeners through
 * notifyCallCreated and notifyConversationCreated.
 */
package com.obrenor.client;


import android.content.Context;

import com.obrenor.clientcore.model.conversation.Conversation;
import com.obrenor.clientcore.model.events.MemberEvent;
import com.obrenor.clientcore.model.events.MessageEvent;
import com.obrenor.clientcore.model.user.User;
import com.obrenor.clientcore.model.user.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import conversation.ApiCallback;
import conversation.CoreConversationClient;
import conversation.ConnectionListener;
import conversation.MemberEventListener;
import conversation.MessageEventListener;
import conversation2.ConversationApiError;
import logging.DebugLogger;
import app.log.Logger2;
import nexmo.Callback2;
import nexmo.NexmoApiError;
import nexmo.SessionListener;

/**
 * Object representing the entry into the Conversation API.
 *
 * <h3>Obtain an object of this class</h3>
 * Use {@link NexmoClient.NexmoClientInitializer} to set up and initialize
 * the conversation client, then call
 * {@link NexmoClient.NexmoClientInitializer#initialize(Context)}.
 * <p>
 * To login, supply a valid token to:
 * <ul>
 * <li>{@link #login(String)}</li>
 * </ul>
 *
 * @see NexmoCallListener
 * @see NexmoConversationListener
 */
public class NexmoClient
{
    /**
     * Suffixed in the constructor with this instance's identity hash to tell instances apart in
     * logs.
     */
    private String tag = NexmoClient.class.getName();
    private final Context appContext;
    private final NexmoClientConfig config;
    private final CoreConversationClient apiClient;
    private NexmoEventHub rtcClient;

    private IncomingCallMemberListener invitationHandler;
    private CallJoinMemberListener memberEventHandler;

    /**
     * Singleton instance.
     */
    private static NexmoClient instance;

    /**
     * Lock guarding the creation of the instance.
     */
    private static final Object lock = new Object();

    /**
     * Registry handed to the handler of join events.
     */
    private final com.obrenor.client.PendingCallRegistry dispatcher =
            new com.obrenor.client.PendingCallRegistry();

    /**
     * Listeners notified of calls.
     */
    private final List<NexmoCallListener> rtcListeners =
            Collections.synchronizedList(new ArrayList<NexmoCallListener>());

    /**
     * Listeners notified of conversations.
     */
    private final List<NexmoConversationListener> conversationListeners =
            Collections.synchronizedList(new ArrayList<NexmoConversationListener>());

    /**
     * The logged-in user.
     */
    private NexmoUser currentUser;

    /**
     * Set when a login request is sent and cleared on login error or disconnect; while it is set,
     * login ignores further calls.
     */
    private String pendingAuthToken;
    private ConversationFetchMemberListener messageEventHandler;

    protected NexmoClient(NexmoClientConfig config, Context context)
    {
        tag += ":" + System.identityHashCode(this) + ":";
        DebugLogger.debug(tag, tag + ":NexmoClient()"
                + " with environmentHost: " + config.wsUrl
                + " endpointPath: " + config.endpointPath
                + " imageProcessingServiceUrl: " + config.imageProcessingPath
                + " logLevel: " + config.logLevel
                + " statsInterval: " + config.statsInterval
        );

        // The field keeps the application context; the context passed in goes only to the core
        // client builder below.
        this.appContext = context.getApplicationContext();
        this.config = config;

        ConnectionListener connectionListener = new ConnectionListener()
        {
            @Override
            public void onConnectionStatusChanged
                    (
                            ConnectionListener.ConnectionStatus eConnectionStatus,
                            ConnectionListener.Reason eConnectionStatusReason
                    )
            {
                DebugLogger.debug(tag, "ILoginStateListener:onLoginStateChange()"
                        + " with eConnectionStatus: " + eConnectionStatus
                        + " eConnectionStatusReason: " + eConnectionStatusReason);
                // The core client's status and reason are translated into the public
                // ConnectionState and SessionEvent before being stored and forwarded.
                SessionListener.ConnectionState state = SessionListener.ConnectionState.fromWireState(eConnectionStatus);
                SessionListener.SessionEvent event = SessionListener.SessionEvent.fromWireEvent(eConnectionStatusReason);

                // This is the value isConnected reads.
                NexmoClient.this.connectionStatus = state;

                // On disconnect both the user and the pending token are cleared, which lets login
                // be called again afterwards.
                if (state == SessionListener.ConnectionState.DISCONNECTED)
                {
                    NexmoClient.this.currentUser = null;
                    NexmoClient.this.pendingAuthToken = null;
                }

                // The field is read each time a status arrives, so a listener set after
                // construction still receives later changes; with none set, the change is only
                // stored.
                if (NexmoClient.this.connectionListener != null)
                {
                    NexmoClient.this.connectionListener.dispatch(state, event);
                }
            }
        };

        // Every core client setting comes from the config; the enabled flag becomes the media
        // switch.
        apiClient = new CoreConversationClient.CoreConversationClientBuilder()
                .setLogLevel(config.getLogLevel())
                .setNetworkTimeout(config.getTimeoutMs())
                .setRestEnvironmentHost(config.getApiUrl())
                .setEnvironmentHost(config.getWsUrl())
                .setEndpointPath(config.getEndpointPath())
                .setIceServers(config.iceServers)
                .setMediaEnabled(config.isEnabled())
                .build(context, connectionListener);
    }

    /**
     * Method to get the already-instantiated and initialized instance of <code>this</code>.
     *
     * @return The one and only instance of <code>this</code>
     */
    public static NexmoClient getInstance()
    {
        // Returns null until initialize has run.
        return instance;
    }

    /**
     * Runs on each successful login and replaces rtcClient and all three handlers with new ones.
     */
    private void initEventHandlers(NexmoClient nexmoClient)
    {
        rtcClient = new NexmoEventHub(this);
        invitationHandler = new IncomingCallMemberListener();
        // The join handler receives the registry held in dispatcher, the same object on every
        // login.
        memberEventHandler = new CallJoinMemberListener(dispatcher);

        messageEventHandler = new ConversationFetchMemberListener();

        rtcClient.addMemberEventListener(new MemberEventListener()
        {
            @Override
            public void onMemberEvent(MemberEvent event)
            {
                // events already seen are skipped, so each is handled once
                if (!EventSequenceTracker.isNewEvent(event))
                {
                    return;
                }
                EventSequenceTracker.recordSequence(event);

                // The handlers are tried in order and only the first that accepts the event gets
                // it: an incoming-call check, then a join, then a conversation fetch; an event
                // none accepts is only recorded.
                if (invitationHandler.isIncomingCallEvent(event))
                {
                    invitationHandler.onMemberEvent(event);
                }
                else if (memberEventHandler.shouldHandleJoin(event))
                {
                    memberEventHandler.onMemberEvent(event);
                }
                else if (messageEventHandler.shouldFetchConversation(event))
                {
                    messageEventHandler.onMemberEvent(event);
                }
            }
        });

        rtcClient.addMessageEventListener(new MessageEventListener()
        {
            @Override
            public void onEvent(MessageEvent event)
            {
                // Message events are only recorded in the sequence tracker, with no newness check
                // and no handler.
                EventSequenceTracker.recordSequence(event);
            }
        });
    }

    /**
     * Error returned without any request when an operation needs a connection that isConnected
     * does not report.
     */
    private class NotConnectedError extends NexmoApiError
    {
        NotConnectedError()
        {
            super("general", "SDK not connected", null, null);
        }
    }

    public void disablePushNotifications(final Callback2<Void> callback)
    {
        DebugLogger.debug(tag, "NexmoClient:disablePushNotifications()");

        // Fails at once through the callback's onError when not connected; the core client is not
        // called.
        if (!isConnected())
        {
            DebugLogger.debug(tag, "NexmoClient:disablePushNotifications(): SDK not connected");
            callback.onError(new NotConnectedError());
            return;
        }

        // Core errors are converted with NexmoApiError.fromException, so the caller's callback
        // receives a NexmoApiError.
        apiClient.disablePushNotifications(new ApiCallback<Void>()
        {
            @Override
            public void onError(ConversationApiError error)
            {
                callback.onError(NexmoApiError.fromException(error));
            }

            @Override
            public void onSuccess(Void aVoid)
            {
                callback.onSuccess(aVoid);
            }
        });
    }

    public void getConversation(String conversationId, final Callback2<NexmoConversation> callback)
    {
        DebugLogger.debug(tag, tag + ":getConversation() with conversationId: " + conversationId);
        if (!isConnected())
        {
            DebugLogger.debug(tag, "NexmoClient:getConversation(): SDK not connected");
            callback.onError(new NotConnectedError());
            return;
        }

        // The conversation is requested from the core client on every call and wrapped in a new
        // NexmoConversation; nothing is cached here.
        apiClient.getConversationInfo(conversationId, new ApiCallback<Conversation>()
        {
            @Override
            public void onError(ConversationApiError error)
            {
                DebugLogger.debug(tag, tag + ":newConversation:getConversationInfo:onError() with error: " + error);
                callback.onError(NexmoApiError.fromException(error));
            }

            @Override
            public void onSuccess(Conversation c)
            {
                DebugLogger.debug(tag, tag + ":newConversation:getConversationInfo:onSuccess() with conversation: " + c.toString());
                callback.onSuccess(new NexmoConversation(c));
            }
        });
    }

    /**
     * Package-private access to the core client, used by NexmoCall.createFromMemberEvent to fetch
     * conversation info.
     */
    CoreConversationClient getApiClient()
    {
        return apiClient;
    }

    NexmoEventHub getRtcClient()
    {
        return rtcClient;
    }

    UserSession getSession()
    {
        return apiClient.getSession();
    }

    /**
     * The current {@link NexmoUser user} of this client instance.
     *
     * @return The current {@link NexmoUser user} of this client instance.
     */
    public final NexmoUser getUser()
    {
        return currentUser;
    }

    /**
     * Starts as UNKNOWN, so isConnected is false until the first status change arrives from the
     * core client.
     */
    private SessionListener.ConnectionState connectionStatus = SessionListener.ConnectionState.UNKNOWN;

    /**
     * Are we connected ?
     *
     * @return true if we're connected, false otherwise.
     */
    public boolean isConnected()
    {
        // True only for CONNECTED; UNKNOWN, DISCONNECTED and every other state count as not
        // connected.
        return connectionStatus == SessionListener.ConnectionState.CONNECTED;
    }


    /**
     * Log in to the Nexmo service with the given token.
     * <p>
     * Does nothing while a user is logged in or a login is pending.
     *
     * @param authToken token used to log in
     * @see NexmoCallListener
     * @see NexmoConversationListener
     */
    public void login(final String authToken)
    {
        DebugLogger.debug(tag, tag + ":login()");

        // A second login while a user is logged in or a request is pending is ignored with a
        // warning, not queued.
        if (currentUser != null || pendingAuthToken != null)
        {
            DebugLogger.warn(tag, tag + ":login() user already connected");
            return;
        }
        pendingAuthToken = authToken;

        apiClient.login(authToken, new ApiCallback<User>()
        {
            @Override
            public void onError(ConversationApiError error)
            {
                DebugLogger.debug(tag, tag + ":login:onError() with error: " + error);

                // Clearing the token lets the caller retry; the failure is reported as
                // NETWORK_ERROR with the current connection state, whatever the actual error was.
                pendingAuthToken = null;
                if (connectionListener != null)
                {
                    connectionListener.dispatch
                            (
                                    connectionStatus,
                                    SessionListener.SessionEvent.NETWORK_ERROR
                            );
                }
            }

            @Override
            public void onSuccess(User user)
            {
                DebugLogger.debug(tag, tag + ":login:onSuccess() with: " + user.toString());
                currentUser = new NexmoUser(user);

                // currentUser is set before the handlers are wired; NexmoCall.isSelf reads it
                // through getUser().
                initEventHandlers(NexmoClient.this);

                // A second fetch of the same user replaces currentUser with the fetched record on
                // success; on failure the user from login stays and only a log line is written.
                apiClient.getUser(user.getId(), new ApiCallback<User>()
                {
                    @Override
                    public void onError(ConversationApiError e)
                    {
                        DebugLogger.debug(tag, tag + ":getUser:onError() with error: " + e);
                    }

                    @Override
                    public void onSuccess(User u)
                    {
                        DebugLogger.debug(tag, tag + ":getUser:onSuccess() with user: " + u.toString());
                        currentUser = new NexmoUser(u);
                    }
                });
            }
        });
    }

    /**
     * Log out from the Nexmo service.
     * <p>
     * Disables push notifications, then logs out.
     */
    public void logout()
    {
        DebugLogger.debug(tag, tag + ":logout");

        // Logout is sent right after the push request is issued, without waiting for its result;
        // when not connected the push request fails at once and logout still proceeds.
        disablePushNotifications(new Callback2<Void>()
        {
            @Override
            public void onError(NexmoApiError nexmoApiError)
            {
                DebugLogger.debug(tag, "NexmoClient:disablePushNotifications:onError() with error: " + nexmoApiError);
            }

            @Override
            public void onSuccess(Void aVoid)
            {
                DebugLogger.debug(tag, "NexmoClient:disablePushNotifications:onSuccess() invoked.");
            }
        });
        apiClient.logout();
    }

    void notifyCallCreated(NexmoCall call)
    {

        // Each listener is handed to MainThreadDispatcher separately together with the call.
        for (NexmoCallListener listener : rtcListeners)
        {
            MainThreadDispatcher.dispatchCallEvent(call, listener);
        }
    }

    void notifyConversationCreated(NexmoConversation conversation)
    {
        for (NexmoConversationListener listener : conversationListeners)
        {
            MainThreadDispatcher.dispatchConversationEvent(conversation, listener);
        }
    }

    /**
     * Only one listener is held; setting another replaces it, and setting null stops forwarding.
     */
    private SessionListener connectionListener;

    /**
     * This method gives you the ability to register the {@code SessionListener} to receive status events around your connection to the Nexmo service.
     *
     * @param listener
     *
     * @see SessionListener
     */
    public void setConnectionListener(SessionListener listener)
    {
        connectionListener = listener;
    }

    /**
     * Object representing the entry point into the API.
     * <p>
     * Creating this object is initiated by using methods in the following order:
     * <ol>
     * <li>{@link NexmoClient.NexmoClientInitializer}</li>
     * <li>{@link NexmoClient.NexmoClientInitializer#initialize(Context)}</li>
     * </ol>
     */
    public static class NexmoClientInitializer extends NexmoClientConfig
    {
        /**
         * Creates the {@code NexmoClient} instance if it doesn't exist yet.
         *
         * @return The initialized instance of {@link NexmoClient}.
         */
        public NexmoClient initialize(Context context)
        {
            // Through finally the method returns the instance in every case: the new one on first
            // use, or the existing one, with an error logged, when one already exists; the config
            // of a later call is then ignored.
            try
            {
                NexmoClient.createInstance(this, context);
            }
            catch (AlreadyInitializedException e)
            {
                DebugLogger.error("NexmoClientConfig", e.getMessage());
            }
            finally
            {
                return NexmoClient.getInstance();
            }
        }
    }

    /**
     * Static configuration/tuning for {@link NexmoClient}.
     *
     * @see NexmoClient.NexmoClientInitializer
     */
    public static class NexmoClientConfig
    {
        String apiUrl = "https://api.sdk.example/";

        String wsUrl = "https://ws.sdk.example";

        String endpointPath = "/rtc/";

        String imageProcessingPath = "v1/image/";

        Logger2.LogLevel logLevel = Logger2.LogLevel.NONE;

        long timeoutMs = 0;

        int statsInterval = 1000;

        String[] iceServers = new String[]{"stun:stun.l.google.com:19302"};

        boolean enabled = false;

        String getEndpointPath()
        {
            return endpointPath;
        }

        String getWsUrl()
        {
            return wsUrl;
        }

        long getTimeoutMs()
        {
            return timeoutMs;
        }

        Logger2.LogLevel getLogLevel()
        {
            return logLevel;
        }

        String getApiUrl()
        {
            return apiUrl;
        }

        public boolean isEnabled()
        {
            return this.enabled;
        }
    }

    /**
     * The check outside the lock fails quickly once an instance exists; the second check inside
     * the lock stops two threads that both passed the first check from each creating one.
     */
    private static NexmoClient createInstance(NexmoClientConfig config, Context context) throws AlreadyInitializedException
    {
        if (instance != null)
        {
            throw new AlreadyInitializedException();
        }

        synchronized (lock)
        {
            if (instance == null)
            {
                instance = new NexmoClient(config, context);
                return instance;
            }
            else
            {
                throw new AlreadyInitializedException();
            }
        }
    }
}
