/*
 * Keeps the shared state of one socket connection and hands the socket work to the sender and
 * receiver it creates at construction, both of which call back into it. Pending request processors
 * are kept by tid, event processors by event name, and connection listeners by network state. The
 * receiver writes the network state and reads these maps as events arrive, and the sender reads
 * the state before registering and sending a request. connect has to run before clearData or
 * shutdown, because the socket they act on is created there.
 */
package socket;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.events2.EventProcessor;
import chat.typing.ChatMessage;
import connection.SocketConnectResult;
import conversation.ApiCallback;
import logging.DebugLogger;
import network.NetworkListener;
import network.NetworkState;
import request.RequestProcessor;

/**
 * The default implementation of the {@link SocketManager} interface.
 */
public
class SocketManagerImpl implements SocketManager {
    private static final String TAG = SocketManagerImpl.class.getName();
    /**
     * Pending requests keyed by tid. An entry leaves the map when its response arrives or when
     * clearData runs.
     */
    private final Map<String, RequestProcessor>       requestProcessors =
        new ConcurrentHashMap<>();
    /**
     * Keyed by the name each processor reports, so adding a second processor with the same name
     * replaces the first. For names containing its namespace, the receiver looks up the part
     * before the first colon.
     */
    private final Map<String, EventProcessor>              eventProcessors =
        new ConcurrentHashMap<>();
    /**
     * Each state maps to a concurrent set created on first use, so the same listener added twice
     * for one state is kept once.
     */
    private final Map<NetworkState, Set<ApiCallback<NetworkState>>> connectionListeners =
        new ConcurrentHashMap<>();
    private final SocketReceiver socketReceiver;
    /**
     * Holds a single listener; setNetworkListener replaces any earlier one.
     */
    private       NetworkListener networkListener;
    private       NetworkState    networkState;
    private       SocketSender    socketSender;
    /**
     * Creates a new socket manager with its sender and receiver.
     */
    public SocketManagerImpl() {
        // Starting as DISCONNECTED makes sendProcessedRequest report the not-connected error until
        // the receiver records CONNECTED.
        networkState = NetworkState.DISCONNECTED;
        DebugLogger.debug(TAG,
                          "SocketManager:SocketManager() with socketRouter: " + socketSender);
        // Sender and receiver both call back into this manager. The receiver reaches the socket
        // only through connect.
        socketSender = createSender();
        socketReceiver = createReceiver();
    }
    private SocketReceiver createReceiver() {
        return new SocketReceiver(this);
    }
    private SocketSender createSender() {
        return new SocketSender(this);
    }

    @Override
    public void clearData() {
        DebugLogger.debug(TAG, "SocketManager:clearData()");
        // Once the pending requests are dropped, a later response carrying one of their tids is
        // logged by the receiver as unknown, and no callback runs.
        requestProcessors.clear();
        eventProcessors.clear();
        connectionListeners.clear();
        networkListener = null;
        // Needs a prior connect, because the router removes listeners from the socket it created
        // there.
        socketSender.clearData();
    }

    @Override
    public ChatMessage.Status sendRequest(@NonNull Context context, ChatMessage request) {
        DebugLogger.debug(TAG, "SocketManager:sendRequest() request: " + request);
        // Unlike sendProcessedRequest, the router decides here from the socket's own connected
        // flag and returns CONNECTION_ERROR when it is unset, without looking at networkState.
        return socketSender.sendRequest(context, request);
    }

    @Override
    public EventProcessor getEventListenerProcessor(@NonNull final String eventName) {
        DebugLogger.debug(TAG,
                          "SocketManager:getEventListenerProcessor() eventName: " + eventName);
        // Returns null for an unregistered name; the receiver then drops the event.
        return eventProcessors.get(eventName);
    }

    @Override
    public <T> void addEventProcessors(
        @NonNull List<EventProcessor<?>> eventProcessors) {
        DebugLogger.debug(TAG,
                          "SocketManager:addEventProcessors() eventListenerProcessors: "
                              + eventProcessors);
        for (EventProcessor<?> eventListenerProcessor : eventProcessors) {
            // Each entry goes through addEventProcessor, so within the list a later processor with
            // a repeated name wins.
            addEventProcessor(eventListenerProcessor);
        }
    }

    @Override
    public <T> void addEventProcessor(
        @NonNull EventProcessor<T> eventProcessor) {
        DebugLogger.debug(TAG,
                          "SocketManager:addEventProcessor() eventListenerProcessor: "
                              + eventProcessor);
        final String eventName = eventProcessor.getEventName();
        this.eventProcessors.put(eventName, eventProcessor);
    }

    /**
     * Gets the current {@link NetworkState NetworkState} of this
     * {@link SocketManager SocketManager}.
     *
     * @return the current network state
     */
    @Override
    @NonNull
    public NetworkState getNetworkState() {
        // Reflects the last state the receiver passed to setNetworkState, for example CONNECTED
        // after the socket's connect event.
        return networkState;
    }

    @Override
    public void setNetworkListener(@NonNull NetworkListener networkStateListener) {
        DebugLogger.debug(TAG, "SocketManager:setNetworkListener()");
        this.networkListener = networkStateListener;
    }

    @Override
    public <T> void sendProcessedRequest(@NonNull final Context context,
                                        @NonNull final RequestProcessor<T> requestProcessor) {
        DebugLogger.debug(TAG,
                          "SocketManager:sendRequest() requestProcessor: " + requestProcessor);

        // The sender registers the processor here through addRequestProcessor only when the state
        // is CONNECTED, then emits it.
        socketSender.sendRequestProcessor(context, requestProcessor);
    }





    @Override
    public void setNetworkState(NetworkState networkState) {
        this.networkState = networkState;
    }

    @Override
    public <T> void addRequestProcessor(@NonNull RequestProcessor<T> requestProcessor) {
        // The key is the request's tid, which the receiver matches against the rid field of an
        // incoming event body; a second processor with the same tid replaces the first.
        requestProcessors.put(requestProcessor.getRequest()
                                              .getTid(), requestProcessor);
    }

    @Override
    public RequestProcessor removeRequestProcessor(String tid) {
        DebugLogger.debug(TAG, "SocketManager:getRequest() tid: " + tid);
        // Removing on lookup means each tid is answered at most once; a repeated or unknown tid
        // returns null.
        return requestProcessors.remove(tid);
    }

    @Override
    @Nullable
    public Set<ApiCallback<NetworkState>> getConnectionListeners(@NonNull NetworkState networkState) {
        DebugLogger.debug(TAG,
                          "SocketManager:getConnectionListeners() networkState: " + networkState);
        // Null when no listener was ever added for this state; the receiver then notifies nobody.
        return connectionListeners.get(networkState);
    }

    @Override
    public NetworkListener getNetworkListener() {
        // Read by the receiver on every state change, after the connection listeners have been
        // notified.
        return networkListener;
    }

    @Override
    public void addConnectionListener(@NonNull NetworkState networkState,
                                      @NonNull ApiCallback<NetworkState> connectionListener) {
        DebugLogger.debug(TAG,
                          "SocketManager:addConnectionListener() networkState: "
                              + networkState + " connectionListener: " + connectionListener);
        // Gets the set for this state, or starts a new one for the first listener of this state.
        Set<ApiCallback<NetworkState>> listenerSet =
            connectionListeners.computeIfAbsent(networkState,
                                                k -> ConcurrentHashMap.newKeySet());
        listenerSet.add(connectionListener);
    }

    @Override
    public SocketConnectResult connect(@NonNull Context context,
                                       @NonNull String url,
                                       @NonNull String path) {
        DebugLogger.debug(TAG, "SocketManager:connect() ");
        // The receiver is handed down so that the router's socket listeners report state changes
        // and packets into it.
        return socketSender.connect(context, url, path, socketReceiver);
    }

    @Override
    public void shutdown() {
        DebugLogger.debug(TAG, "SocketManager:shutdown()");
        // Registered processors and listeners are kept here; clearData is what drops them.
        socketSender.shutdownSocket();
    }
}
