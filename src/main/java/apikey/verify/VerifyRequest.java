package apikey.verify;

import http.HttpError;
import http.HttpReply;
import http.HttpResult;

import httptools.JsonBodyCall;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON-body call to the verify endpoint, sent without extra headers.
 */
public final class VerifyRequest extends JsonBodyCall {
    public VerifyRequest(String str, JSONObject jSONObject, JsonResponseListener jsonResponseListener, JsonErrorListener jsonErrorListener) {
        super(1, str, jSONObject, jsonResponseListener, jsonErrorListener);
    }

    @Override // httptools.JsonBodyCall
    public final HttpError parseError(HttpError error) {
        HttpReply reply = error.reply;
        // Without a reply body, the original error is returned unchanged.
        if (reply != null && reply.data != null) {
            // Carry the server's response body as the error message.
            HttpError bodyError = new HttpError(new String(error.reply.data));
            bodyError.getMessage();
            error = bodyError;
        }
        return error;
    }

    @Override // httptools.JsonBodyCall
    public final HttpResult parseReply(HttpReply response) {
        return super.parseReply(response);
    }

    @Override // httptools.JsonBodyCall
    public final Map<String, String> buildHeaders() {
        return new HashMap<>();
    }
}
