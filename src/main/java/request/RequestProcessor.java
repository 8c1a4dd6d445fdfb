package request;

import conversation.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Pairs a sent request with the handling of its response or error event. */
public interface RequestProcessor<T> {
    SocketRequest<ApiCallback<T>, T> getRequest();

    void handleResponse(JSONObject body) throws JSONException;

    void handleError(String eventName, JSONObject body);
}
