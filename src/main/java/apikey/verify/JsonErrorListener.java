package apikey.verify;

import android.util.Log;

import com.tallania.stethio.KeyCheckCallback;

import http.HttpError;
import http.HttpReply;
import http.HttpResult;
import http.HttpServerError;

import httptools.HeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Every HTTP failure ends in the same "Try Again" error for the caller, whatever the status or
 * body.
 */
public final class JsonErrorListener implements HttpResult.FailureListener {
    public final ResponseHandler handler;

    public JsonErrorListener(ApiKeyResponseHandler handler) {
        this.handler = handler;
    }

    @Override // http.HttpResult.FailureListener
    public final void onError(HttpError error) {
        HttpReply reply = error.reply;
        if (error instanceof HttpServerError && reply != null) {
            try {
                new String(reply.data, HeaderParser.charsetOf(reply.headers, "utf-8"));
                error.getMessage();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // The cast holds because the constructor accepts only an ApiKeyResponseHandler.
        ApiKeyResponseHandler apiKeyResponseHandler = (ApiKeyResponseHandler) this.handler;
        Log.d("error", "Try Again");
        ((KeyCheckCallback) apiKeyResponseHandler.callback).onError(new Error("Try Again"));
    }
}
