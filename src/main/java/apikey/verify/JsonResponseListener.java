/*
 * Volley success listener that hands the reply to the ApiKeyResponseHandler. If handling throws,
 * it checks the requester's accepted status codes. When 0 is among them, it retries with an empty
 * JSON object; otherwise it reports "internal Exception" to the callback.
 */
package apikey.verify;

import android.util.Log;

import com.tallania.stethio.KeyCheckCallback;

import com.android.volley.Response;

import org.json.JSONObject;

public final class JsonResponseListener implements Response.Listener<JSONObject> {
    /**
     * Only its acceptedStatusCodes list is used, and only after handleResponse throws.
     */
    public final KeyVerifyRequester requester;
    public final ResponseHandler handler;

    public JsonResponseListener(KeyVerifyRequester requester, ApiKeyResponseHandler handler) {
        this.requester = requester;
        this.handler = handler;
    }

    @Override
    public final void onResponse(JSONObject response) {
        JSONObject jSONObject = response;
        try {
            this.handler.handleResponse(jSONObject);
        } catch (Exception unused) {
            // KeyVerifyRequester fills the list with just 200, so with that list this test is
            // false and the else branch runs.
            if (this.requester.acceptedStatusCodes.contains(0)) {
                this.handler.handleResponse(new JSONObject());
            } else {
                ApiKeyResponseHandler apiKeyResponseHandler = (ApiKeyResponseHandler) this.handler;
                Log.d("error", "internal Exception");
                ((KeyCheckCallback) apiKeyResponseHandler.callback).onError(new Error("internal Exception"));
            }
        }
    }
}
