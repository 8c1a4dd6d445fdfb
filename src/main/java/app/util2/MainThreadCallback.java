/*
 * Adapts OkHttp's background callback so subclasses receive results on Android's main thread. The
 * response body is read into a string on the calling thread, then both outcomes are posted to a
 * Handler bound to the main looper, where status codes 200 to 399 go to onSuccess and everything
 * else, including transport failures, goes to onError.
 */
package app.util2;

import okhttp3.Call;
import okhttp3.Callback;

import android.os.Handler;
import android.os.Looper;

import logging.Logger2;

import java.io.IOException;

import okhttp3.Response;

public abstract class MainThreadCallback implements Callback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onFailure(Call call, IOException e) {
        mainHandler.post(() -> notifyFailure(call, e));
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // Read the body into memory here, before handing the result to the main thread
        String body;
        try {
            // A missing or unreadable body is caught and passed on as null rather than failing the
            // call.
            body = response.body().string();
        } catch (Exception e) {
            body = null;
            Logger2.d("Failed to download response body for %s.\n" +
                    "Only a problem if you were expecting a body", call.request().url());
        }
        final String finalBody = body;
        mainHandler.post(() -> handleResponse(response, call, finalBody));
    }

    private void notifyFailure(Call call, IOException e) {
        onError(call, e, null);
    }

    private void handleResponse(Response response, Call call, String body) {
        // Redirect codes count as success, e.g. 302 reaches onSuccess while 404 is wrapped in
        // HttpErrorException.
        if (response.code() >= 200 && response.code() < 400) {
            try {
                onSuccess(call, response, body);
            } catch (IOException e) {
                // An IOException thrown by onSuccess is rethrown unchecked on the main thread.
                throw new RuntimeException(e);
            }
        } else {
            onError(call, new HttpErrorException(call, response), body);
        }
    }


    /**
     * @param body may be null if the body could not be downloaded properly.
     */
    public abstract void onError(Call call, IOException e, String body);
    public abstract void onSuccess(Call call, Response response, String body) throws IOException;


}
