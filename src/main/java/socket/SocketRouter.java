package socket;

import res.IntegerRes;
import res.StringRes;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import java.net.URISyntaxException;

import chat.typing.ChatMessage;
import connection.SocketConnectResult;
import conversation2.ConversationApiError;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import logging.DebugLogger;
import network.ConnectionStateListener;
import network.NetworkState;
import packet.PacketEventListener;
import request.SocketRequest;

/**
 * The router implementation layer for the socket connectivity.
 */

class SocketRouter extends Emitter {
    private static final String TAG = SocketRouter.class.getName();
    private Socket socket;

    SocketRouter() {
        DebugLogger.debug(TAG, "SocketRouter:SocketRouter() ");
    }

    void clearData() {
        DebugLogger.debug(TAG, "SocketRouter:clearData()");
        // Needs connect to have created the socket first. Removes every listener from it.
        this.socket.off();
    }

    /**
     * Connects the socket to the server at the given host.
     * <p>
     * {@link SocketConnectResult#SUCCESS} is returned once the connection has been started; its
     * outcome is reported through the connection state listeners.
     */
    SocketConnectResult connect(@NonNull Context context, String hostname, String path, SocketListener receiver) {
        DebugLogger.debug(TAG, "SocketRouter:connect() ");
        IO.Options opts = new IO.Options();
        // Creates a fresh connection manager for each connect instead of reusing a shared one.
        opts.forceNew = true;
        opts.path = path;
        // WebSocket transport only, with no polling fallback.
        opts.transports = new String[]{"websocket"};
        Resources resources = context.getResources();
        opts.reconnectionDelay = resources.getInteger(IntegerRes.RECONNECTION_DELAY);
        opts.reconnectionDelayMax = resources.getInteger(IntegerRes.RECONNECTION_DELAY_MAX);
        opts.reconnectionAttempts = resources.getInteger(IntegerRes.RECONNECTION_ATTEMPTS);
        // The factor is kept as a string resource and must parse as a double, or this throws
        // NumberFormatException.
        opts.randomizationFactor = Double.parseDouble(context.getString(StringRes.RANDOMIZATION_FACTOR));

        try {
            this.socket = IO.socket(hostname, opts);
            DebugLogger.debug(TAG, "SocketRouter:connect() socket: " + this.socket);
        } catch (final URISyntaxException e) { // the host couldn't be parsed
            DebugLogger.error(TAG, "SocketRouter:connect() couldn't create a socket", e);
            // An unparsable host returns here, before any listener is attached or the socket is
            // opened.
            return SocketConnectResult.INVALID_URI_ERROR;
        }

        /* set up the socket listeners */
        this.socket.on("connect", new ConnectionStateListener(NetworkState.CONNECTED,
                                                              receiver));
        this.socket.on("connect_error", new ConnectionStateListener(NetworkState.CONNECT_ERROR,
                                                                    receiver));
        this.socket.on("connect_timeout", new ConnectionStateListener(NetworkState.CONNECT_TIMEOUT,
                                                                      receiver));
        this.socket.on("disconnect", new ConnectionStateListener(NetworkState.DISCONNECTED,
                                                                 receiver));
        this.socket.on("reconnect", new ConnectionStateListener(NetworkState.RECONNECTED,
                                                                receiver));
        // Exhausted reconnection is reported as DISCONNECTED, the same state as a plain
        // disconnect.
        this.socket.on("reconnect_failed", new ConnectionStateListener(NetworkState.DISCONNECTED,
                                                                       receiver));
        this.socket.on("connecting", new ConnectionStateListener(NetworkState.CONNECTING,
                                                                 receiver));
        this.socket.on("reconnecting", new ConnectionStateListener(NetworkState.RECONNECTING,
                                                                   receiver));
        // Registered on the manager rather than on the socket, so it receives every packet.
        this.socket.io()
                   .on("packet",
                       new PacketEventListener(receiver));

        DebugLogger.debug(TAG, "Connecting to " + hostname);

        // Opening is asynchronous; its outcome arrives through the listeners above.
        this.socket.open();// connect to the socket server

        return SocketConnectResult.SUCCESS; // if the connectivity failed, it will be a callback
    }

    /**
     * Sends a request with parameters that belong to {@code message}.
     * <p>
     * If the socket is connected to the server, the {@link ChatMessage.Status#SUCCESS} response is
     * returned, otherwise {@link ChatMessage.Status#CONNECTION_ERROR} is returned
     */

    ChatMessage.Status sendRequest(@NonNull ChatMessage message) {
        DebugLogger.debug(TAG, "SocketRouter:sendRequest() request: " + message);
        // Checks the socket's own connected flag, not the state stored in the manager.
        if (socket == null || !socket.connected()) {
            return ChatMessage.Status.CONNECTION_ERROR;
        }

        socket.emit(message.getEventType(), message.toJson());

        return ChatMessage.Status.SUCCESS; // if the connectivity failed, it will be a callback
    }

    /**
     * Sends a request with parameters that belong to {@code request}.
     * <p>
     * If the socket is not connected to the server, the request's callback is notified with an
     * error instead.
     */

    void sendRequestProcessor(Context context, SocketRequest request) {
        DebugLogger.debug(TAG, "SocketRouter:sendRequest() request: " + request);
        if (socket == null || !socket.connected()) {
            // The caller learns of the failure only through the callback, and nothing is emitted.
            if (request.getCallback() != null) {
                request.getCallback()
                       .onError(ConversationApiError.fromServerResource(context,
                                                                                 "Couldn't" +
                                                                                     " send the request since the socket wasn't connected"));
            }
            return;
        }

        socket.emit(request.getEventName(), request.getArgs());
    }

    void shutdownSocket() {
        DebugLogger.debug(TAG, "SocketRouter:shutdown()");
        // Needs a prior connect. The order is: drop the manager's listeners, close the socket
        // (which sends the disconnect), then drop this emitter's own listeners.
        socket.io()
              .off();
        socket.close();
        off();
    }
}
