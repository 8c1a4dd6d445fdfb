package socket;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Set;

import app.events2.EventProcessor;
import chat.typing.ChatMessage;
import connection.SocketConnectResult;
import conversation.ApiCallback;
import network.NetworkListener;
import network.NetworkState;
import request.RequestProcessor;

/**
 * SocketManager is responsible of connecting to network and maintaining connection state.
 */
public
interface SocketManager {
    /**
     * Clear all the data associated with socket connection: the listeners and the pending
     * requests.
     */
    void clearData();



    /**
     * Sends a {@link ChatMessage} over the socket.
     */

    ChatMessage.Status sendRequest(Context context, ChatMessage request);
    /**
     * Returns the processor registered under exactly this name, or null when there is none.
     */
    EventProcessor getEventListenerProcessor(@NonNull String eventName);
    <T> void addEventProcessors(@NonNull List<EventProcessor<?>> eventProcessors);
    /**
     * Adds an {@link EventProcessor} object so that each event received with a name that
     * matches
     * the {@link EventProcessor#getEventName()} result will cause the
     * {@link EventProcessor#notifyIncomingEvent(org.json.JSONArray)} method to be called with
     * the data json array in the event.
     */
    <T> void addEventProcessor(@NonNull EventProcessor<T> eventProcessor);

    NetworkState getNetworkState();

    void setNetworkListener(@NonNull NetworkListener networkStateListener);

    <T> void sendProcessedRequest(@NonNull final Context context, @NonNull final RequestProcessor<T> requestProcessor);
    /**
     * The receiver sets this on every connection callback before it notifies any listener, so
     * those listeners read the new state.
     */
    void setNetworkState(NetworkState networkState);
    <T> void addRequestProcessor(@NonNull RequestProcessor<T> requestProcessor);
    /**
     * Returns and removes a past given {@link RequestProcessor } object that has the given tid.
     */
    RequestProcessor removeRequestProcessor(String tid);
    /**
     * Retrieves all the connection listeners for the given {@link NetworkState NetworkState}.
     */

    @Nullable
    Set<ApiCallback<NetworkState>> getConnectionListeners(NetworkState networkState);

    /**
     * Null until setNetworkListener is called, and null again after clearData.
     */
    NetworkListener getNetworkListener();


    /**
     * Listeners are grouped by state and stay registered after being notified. Adding the same
     * listener twice for one state keeps a single copy.
     */
    void addConnectionListener(NetworkState networkState, ApiCallback<NetworkState> connectionListener);




    /**
     * Connects to the network
     */
    SocketConnectResult connect(Context context, String url, String path);

    /**
     * Disconnects from the network
     */
    void shutdown();
}
