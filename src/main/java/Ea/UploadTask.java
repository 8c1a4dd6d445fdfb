/*
 * Sends queued request bodies to a server one at a time, taking items from a primary queue before
 * a secondary queue. Both queues live in UploadStore under a key built from the API key, app id
 * and host. run() peeks an item, POSTs its body as JSON up to three times, and on HTTP 200 calls
 * onSent, which removes the item and tells the listener about primary items. A failed primary item
 * is handed to UploadStore.failPrimary and reported to the listener. The shared finished flag, set
 * by both methods, ends run() after the current item.
 */
package Ea;

import Ba.ResultListener;
import Ca.UploadStore;
import Da.SendResult;
import Fa.RequestHelper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements Runnable {
    public static final String TAG = "a";
    public String apiKey;
    public String appId;
    public ResultListener listener;
    /**
     * Built once in the constructor, so every store call from this task works on the same queues
     * for this apiKey, appId and host.
     */
    public String cacheKey;
    public Context context;
    /**
     * Set when both queues are empty, when an item fails, or on an error that retrying cannot
     * help; run() checks it only after each item is handled.
     */
    public boolean finished = false;
    public String host;
    public String password;
    public String username;

    public UploadTask(Context context, String apiKey, String appId, String host, ResultListener listener, String username, String password) {
        this.context = context;
        this.apiKey = apiKey;
        this.appId = appId;
        this.host = host;
        this.listener = listener;
        this.username = username;
        this.password = password;
        this.cacheKey = UploadStore.buildKey(apiKey, appId, host);
    }

    /**
     * Primary items trigger listener.onSuccess after removal, but secondary items are removed
     * without notice; the flag is set only once both peeks return null.
     */
    public final void onSent(SendResult sendResult) {
        if (sendResult.primary) {
            UploadStore.removePrimary(this.context, this.cacheKey, sendResult.id);
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } else {
            UploadStore.removeSecondary(this.context, this.cacheKey, sendResult.id);
        }
        if (UploadStore.peekPrimary(this.context, this.cacheKey) == null
                && UploadStore.peekSecondary(this.context, this.cacheKey) == null) {
            this.finished = true;
        }
    }

    @Override
    public void run() {
        // Each pass handles the head of the primary queue, or the head of the secondary queue if
        // the primary queue is empty, and returns once neither has an item.
        while (true) {
            String string;
            boolean success = false;
            SendResult sendResult;
            String id = UploadStore.peekPrimary(this.context, this.cacheKey);
            if (id != null) {
                sendResult = new SendResult(id, UploadStore.readPrimary(this.context, this.cacheKey, id), true);
            } else {
                String secondaryId = UploadStore.peekSecondary(this.context, this.cacheKey);
                if (secondaryId != null) {
                    sendResult = new SendResult(secondaryId, UploadStore.readSecondary(this.context, this.cacheKey, secondaryId), false);
                } else {
                    sendResult = null;
                }
            }
            if (sendResult == null) {
                return;
            }
            // Stays 0 if no response code was ever read, so a listener can get onFailure(0) after
            // connection errors.
            int responseCode = 0;
            // Up to three tries per item, each with a 30-second connect timeout and a 30-second
            // read timeout, so one item can block this thread for several minutes.
            for (int attempt = 0; attempt < 3; attempt++) {
                HttpURLConnection httpURLConnection = null;
                PrintStream printStream = null;
                OutputStream outputStream = null;
                InputStream inputStream = null;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    URL url = new URL(RequestHelper.buildUrl(this.apiKey, this.appId, this.host));
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setConnectTimeout(30000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // The Basic credentials header is added only when both the username and the
                    // password are non-null.
                    if (!(this.username == null || this.password == null)) {
                        httpURLConnection.setRequestProperty("Authorization", String.format("Basic %s", new Object[]{RequestHelper.encode(this.username + ":" + this.password)}));
                    }
                    // The body is written and its streams are closed before the response is
                    // requested, since HttpURLConnection sends the request body before it reads
                    // the status.
                    outputStream = httpURLConnection.getOutputStream();
                    printStream = new PrintStream(outputStream);
                    printStream.print(sendResult.body);
                    printStream.close();
                    outputStream.close();
                    httpURLConnection.connect();
                    // The code is stored before getInputStream, because HttpURLConnection throws
                    // IOException there for error statuses such as 404 or 500, and the caught code
                    // must still reach the listener.
                    responseCode = httpURLConnection.getResponseCode();
                    inputStream = httpURLConnection.getInputStream();
                    inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    while (true) {
                        string = bufferedReader.readLine();
                        if (string == null) {
                            break;
                        }
                        stringBuilder.append(string);
                    }
                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();
                    // A non-error status other than 200 is read in full but counts as a failed
                    // try, so the loop moves to the next attempt.
                    if (responseCode == 200) {
                        success = true;
                        onSent(sendResult);
                        break;
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "[run] MalformedURLException");
                    this.finished = true;
                    break;
                } catch (ProtocolException e) {
                    Log.e(TAG, "[run] ProtocolException");
                    this.finished = true;
                    break;
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "[run] UnsupportedEncodingException");
                    this.finished = true;
                    break;
                } catch (IOException e) {
                    Log.e(TAG, "[run] IOException");
                } finally {
                    // Runs after every attempt, including the successful break and the breaks in
                    // the catch blocks, so each connection is disconnected before the next try.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    try {
                        if (printStream != null) {
                            printStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "[run][finally] IOException");
                        this.finished = true;
                    }
                    // A body that is not valid JSON is treated as sent instead of being retried
                    if (attempt == 0 && !success) {
                        try {
                            new JSONObject(sendResult.body);
                        } catch (JSONException e) {
                            Log.e(TAG, "[run] JSONException");
                            onSent(sendResult);
                            success = true;
                            break;
                        }
                    }
                }
            }
            // After three failed tries, a primary item goes to failPrimary and its status reaches
            // the listener, while a secondary item stays in its queue; either way the run stops.
            if (!success) {
                if (sendResult.primary) {
                    UploadStore.failPrimary(this.context, this.cacheKey, sendResult.id);
                    if (this.listener != null) {
                        this.listener.onFailure(responseCode);
                    }
                }
                this.finished = true;
            }
            if (this.finished) {
                return;
            }
        }
    }
}
