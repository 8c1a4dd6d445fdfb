/*
 * Volley error listener for the verification request. Whatever the failure, it reports an Error
 * with the message "Try Again" to the KeyCheckCallback owned by the ApiKeyResponseHandler.
 */
package apikey.verify;

import android.util.Log;

import com.tallania.stethio.KeyCheckCallback;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public final class JsonErrorListener implements Response.ErrorListener {
    /**
     * Typed as ResponseHandler, but the constructor only accepts ApiKeyResponseHandler, which the
     * cast below relies on.
     */
    public final ResponseHandler handler;

    public JsonErrorListener(ApiKeyResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        NetworkResponse reply = error.networkResponse;
        if (error instanceof ServerError && reply != null) {
            try {
                new String(reply.data, HttpHeaderParser.parseCharset(reply.headers, "utf-8"));
                error.getMessage();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The network callback is left registered on this path, and the caller never sees the
        // server's own error text.
        ApiKeyResponseHandler apiKeyResponseHandler = (ApiKeyResponseHandler) this.handler;
        Log.d("error", "Try Again");
        ((KeyCheckCallback) apiKeyResponseHandler.callback).onError(new Error("Try Again"));
    }
}
