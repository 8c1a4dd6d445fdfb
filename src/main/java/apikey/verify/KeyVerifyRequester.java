/*
 * Sends the verification POST through Volley. Each call builds a new request queue and a
 * VerifyRequest with caching off and a custom retry policy. Both the success listener and the
 * error listener lead back to the same ApiKeyResponseHandler and its callback.
 */
package apikey.verify;

import android.content.Context;
import android.util.Log;

import com.tallania.stethio.KeyCheckCallback;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class KeyVerifyRequester {
    /**
     * Holds the single value 200. Only JsonResponseListener reads it, to choose its fallback.
     */
    public final ArrayList<Integer> acceptedStatusCodes;
    public final Context context;
    public final String url;

    public KeyVerifyRequester(Context context, String url) {
        this.context = context;
        this.url = url;
        this.acceptedStatusCodes = new ArrayList<>(Arrays.asList(200));
    }

    public final void sendRequest(JSONObject request, ApiKeyResponseHandler handler) {
        try {
            // Each call creates a new queue, with its own worker threads, for this one request.
            RequestQueue queue = Volley.newRequestQueue(this.context);
            VerifyRequest stringRequest = new VerifyRequest(this.url, request, new JsonResponseListener(this, handler), new JsonErrorListener(handler));
            stringRequest.setShouldCache(false);
            // Each attempt times out after 60000 ms, with 1 retry and backoff multiplier 1.0. The
            // retry also gets 60 s, so the error listener can fire about two minutes after
            // sending.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.getLocalizedMessage();
            String message = e.getMessage();
            Log.d("error", message);
            ((KeyCheckCallback) handler.callback).onError(new Error(message));
        }
    }
}
