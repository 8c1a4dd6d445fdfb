/*
 * A JsonObjectRequest subclass for the key check. It posts the JSON body, sends no custom headers,
 * and replaces any network error that carries a body with a plain VolleyError whose message is
 * that body.
 */
package apikey.verify;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class VerifyRequest extends JsonObjectRequest {
    public VerifyRequest(String str, JSONObject jSONObject, JsonResponseListener jsonResponseListener, JsonErrorListener jsonErrorListener) {
        // Method 1 is Request.Method.POST in Volley.
        super(1, str, jSONObject, jsonResponseListener, jsonErrorListener);
    }

    @Override
    public final VolleyError parseNetworkError(VolleyError error) {
        NetworkResponse reply = error.networkResponse;
        if (reply != null && reply.data != null) {
            // Carry the server's response body as the error message.
            VolleyError bodyError = new VolleyError(new String(error.networkResponse.data));
            bodyError.getMessage();
            // The replacement is a plain VolleyError with no networkResponse, so
            // JsonErrorListener's ServerError branch does not run for errors that had a body.
            error = bodyError;
        }
        return error;
    }

    @Override
    public final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() {
        // An empty map adds no headers. The content type still comes from JsonObjectRequest's body
        // content type.
        return new HashMap<>();
    }
}
