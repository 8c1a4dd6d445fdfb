/*
 * Sends outgoing traffic through a router that it builds and owns, using the manager's recorded
 * network state to decide whether a processed request may go out. A request processor is
 * registered with the manager before the request is emitted, so the receiver can find it by tid
 * when the response arrives. connect, clearData and shutdownSocket only forward to the router.
 */
package socket;

import res.StringRes;

import android.content.Context;

import androidx.annotation.NonNull;

import chat.typing.ChatMessage;
import conversation.ApiCallback;
import conversation2.ConversationApiError;
import network.NetworkState;
import request.RequestProcessor;
import request.SocketRequest;
import connection.SocketConnectResult;
import logging.DebugLogger;

/**
 * SocketSender sends requests to the network via the socket.
 */
class SocketSender {
    private static final String TAG = SocketSender.class.getName();
    private final SocketManager manager;
    private final SocketRouter  router;

    SocketSender(@NonNull SocketManager socketManager) {
        // Each sender gets its own router, so the socket belongs to this sender alone.
        this(socketManager, new SocketRouter());
        DebugLogger.debug(TAG, "SocketSender:SocketSender()");
    }

    private SocketSender(@NonNull SocketManager socketManager, @NonNull SocketRouter socketRouter) {
        DebugLogger.debug(TAG,
                          "SocketSender:SocketSender() with socketRouter: " + socketRouter);
        this.manager = socketManager;
        this.router = socketRouter;
    }

    private boolean isConnected() {
        // Checks the state the receiver last recorded in the manager, not the live socket.
        return manager.getNetworkState() == NetworkState.CONNECTED;
    }

    void clearData() {
        DebugLogger.debug(TAG, "SocketSender:clearData()");
        this.router.clearData();
    }

    SocketConnectResult connect(@NonNull Context context, @NonNull String hostname, String path,
                                       SocketReceiver receiver) {
        DebugLogger.debug(TAG, "SocketSender:connect() ");
        return router.connect(context, hostname, path, receiver);
    }

    ChatMessage.Status sendRequest(@NonNull Context context,
                                   @NonNull ChatMessage request) {
        DebugLogger.debug(TAG, "SocketSender:sendRequest() request: " + request);
        // The context is not passed on; the router checks the socket directly.
        return router.sendRequest(request);
    }

    <T> void sendRequestProcessor(Context context,
                                  @NonNull RequestProcessor<T> requestProcessor) {
        DebugLogger.debug(TAG,
                          "SocketSender:sendRequest() requestProcessor: " + requestProcessor);
        if (!isConnected()) {
            // The failure is reported through the request's callback, if it has one, and the
            // processor is never registered.
            if (requestProcessor.getRequest().getCallback() != null) {
                requestProcessor.getRequest().getCallback()
                                .onError(ConversationApiError.fromServerResource(context,
                                                                                 context.getString
                                                                          (StringRes.NOT_CONNECTED)));
            }
            return;
        }

        final SocketRequest<ApiCallback<T>, T> request = requestProcessor.getRequest();
        // Registered before the emit, so the processor is already in the map by the time any
        // response can arrive.
        manager.addRequestProcessor(requestProcessor);

        // The router checks the socket's connected flag again; if that check fails it calls the
        // callback's onError, and the processor stays registered.
        router.sendRequestProcessor(context, request);
    }

    void shutdownSocket() {
        DebugLogger.debug(TAG, "SocketSender:shutdown()");
        this.router.shutdownSocket();
    }

}
