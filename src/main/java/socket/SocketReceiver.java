package socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

import app.events2.EventProcessor;
import conversation.ApiCallback;
import logging.DebugLogger;
import network.NetworkListener;
import network.NetworkState;
import request.RequestProcessor;
import request.SocketRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocketReceiver handles the incoming data in {@link SocketManager SocketManager} logic. It parses
 * events of the application
 * and notifies the registrants of
 * {@link NetworkListener NetworkListener} or
 * {@link ApiCallback ApiCallback} for data or network event
 * changes.
 */

class SocketReceiver implements SocketListener {
    private static final String TAG = SocketReceiver.class.getName();
    private final SocketManager socketManager;
    /**
     * Event names containing this text are looked up by their prefix instead of by the whole name.
     */
    private final String   namespace = "custom";

    SocketReceiver(@NonNull SocketManager socketManager) {
        this.socketManager = socketManager;
    }

    /**
     * Handle event data received from the socket
     *
     * @param data received data
     */
    private void handleEvent(JSONArray data) {
        DebugLogger.debug(TAG, "SocketReceiver:handleEvent() data: " + data);
        if (data == null) {
            DebugLogger.debug(TAG,
                              "SocketReceiver:handleEvent() relevant data shouldn't be null");
            return;
        }
        // Element 0 holds the event name and element 1 holds the body object.
        final String eventName = data.optString(0, null);
        final JSONObject eventBody = data.optJSONObject(1);
        // The body's "rid" value is the tid that pairs a response with its pending request.
        final String tid = eventBody == null ? null : eventBody.optString("rid", null);

        if (TextUtils.isEmpty(tid)) {
            // there is no tid, this must be an event listener in action
            handleNewEvent(eventName, data);
        } else {
            // there is a tid, so this is the response to a request that has been sent
            handleResponse(tid, eventName, eventBody);
        }
    }

    /**
     * Handle network data that is broadcasted from events via
     * {@link SocketManager SocketManager}
     *
     * @param networkState current network state after the transition from the previous state
     */
    private void handleNetworkChange(@NonNull NetworkState networkState) {
        DebugLogger.debug(TAG,
                          "SocketReceiver:handleNetworkChange() state: " + networkState);

        // set current networkstate
        socketManager.setNetworkState(networkState);

    }

    /**
     * Handle an event that is not the response to a request, which we'll call a
     * 'new' event.  Notify the matching {@link EventProcessor}.
     *
     * @param eventName The event identifier.
     * @param eventData The event's data.
     */
    private void handleNewEvent(final String eventName, JSONArray eventData) {
        DebugLogger.debug(TAG,
                          "SocketReceiver:handleNewEvent() eventName: " + eventName
                              + " eventData: " + eventData);

        String eventNamespace = eventName;

        // for namespaced event names, look up the part before the first ':'
        if (eventName.contains(namespace) && eventName.split(":") != null) {
            eventNamespace = eventName.split(":")[0];
        }

        final EventProcessor eventProcessor =
            socketManager.getEventListenerProcessor(eventNamespace);
        // Events with no registered processor are dropped.
        if (eventProcessor == null) {
            return;
        }
        eventProcessor.notifyIncomingEvent(eventData);
    }

    private void handleResponse(String tid, String eventName, JSONObject eventBody) {
        DebugLogger.debug(TAG, "SocketReceiver:handleResponse() tid: " + tid);
        // Because the processor is removed, a second response with the same tid is logged as
        // unknown.
        final RequestProcessor requestProcessor = socketManager.removeRequestProcessor(tid);
        if (requestProcessor == null) {
            // we cant find the pending request for this tid
            DebugLogger.info(TAG, "Got event " + eventName + " for unknown tid: " + tid);
            return;
        }

        // retrieve the pending request for this tid
        SocketRequest<ApiCallback, ?> request = requestProcessor.getRequest();

        // if sent request does not bring about a response callback, ignore
        // because we are done here
        if (request == null) {
            return;
        }

        // Requests without a callback or without an expected response event are consumed silently.
        ApiCallback responseListener = request.getCallback();
        if (responseListener == null) {
            return;
        }
        // is this the expected event
        String responseEvent = request.getResponseEvent();
        if (responseEvent == null) {
            return;
        }
        // A response under a different event name than expected, or one the processor fails to
        // parse, goes to handleError with the same body.
        if (responseEvent.equals(eventName)) {
            try {
                requestProcessor.handleResponse(eventBody);
            } catch (JSONException e) {
                e.printStackTrace();
                requestProcessor.handleError(eventName, eventBody);
            }
        } else {
            requestProcessor.handleError(eventName, eventBody);
        }
    }

    /**
     * Notifies only the listeners registered for this exact state, and they stay registered
     * afterwards.
     */
    private void notifyConnectionListeners(@NonNull NetworkState networkState) {
        DebugLogger.debug(TAG,
                          "SocketReceiver:handleNetworkChange() networkState: "
                              + networkState);

        final Set<ApiCallback<NetworkState>> connectionListeners =
            socketManager.getConnectionListeners(networkState);

        if (connectionListeners == null) {
            return;
        }

        for (ApiCallback<NetworkState> connectionListener : connectionListeners) {
            connectionListener.onSuccess(networkState);
        }

    }

    private void notifyNetworkListeners(@NonNull NetworkState networkState, Object[] data) {
        DebugLogger.debug(TAG,
                          "SocketReceiver:notifyNetworkListeners() networkState: " +
                              networkState);

        final NetworkListener networkListener = socketManager.getNetworkListener();
        if (networkListener == null) {
            return;
        }

        networkListener.onNetworkStateChange(networkState, data);
    }

    /**
     *
     * Handles received event data.
     *
     * @param data received event data
     */
    @Override
    public void onEvent(@Nullable JSONArray data) {
        DebugLogger.debug(TAG, "SocketReceiver:onEvent() with data: " + data);

        handleEvent(data);
    }

    /**
     * Handles connection state changes.
     *
     * @param state current connection state
     */
    @Override
    public void onNetworkStateChange(@NonNull NetworkState state, Object[] data) {
        // Order matters: the state is stored first, so the listeners notified after it read the
        // new state from the manager.
        DebugLogger.debug(TAG,
                          "SocketReceiver:onNetworkStateChange() with state: " + state);

        // handle network related data
        handleNetworkChange(state);
        notifyConnectionListeners(state);
        notifyNetworkListeners(state, data);
    }
}
