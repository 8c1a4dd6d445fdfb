/*
 * Checks an SDK API key in stages. validateKey first accepts a key already confirmed in this
 * process. Otherwise the key must decrypt to the package name plus "_ANDROID". When offline, it
 * accepts a stored earlier success. In every other case it registers an ApiKeyNetworkCallback, so
 * the server request goes out once a default network exists. requestVerification builds the
 * encrypted body and posts it to the staging or production endpoint. The static cachedKey and the
 * networkCallback field are shared with ApiKeyResponseHandler.
 */
package apikey.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Base64;

import app.log.DeviceCrypto;

import com.tallania.stethio.KeyCheckCallback;
import com.tallania.stethio.StethIOBase;
import com.tallania.stethio.enums.Environment;
import com.tallania.stethio.exception.InvalidAPIKeyException;

import org.json.JSONObject;

public final class ApiKeyVerifier {
    /**
     * Null until ApiKeyResponseHandler sees an active key. equalsIgnoreCase(null) is false, so the
     * first check always goes further.
     */
    public static String cachedKey;
    /**
     * Replaced on each validateKey call that reaches registration. The response handler
     * unregisters whatever is stored here when the reply arrives.
     */
    public ApiKeyNetworkCallback networkCallback;
    public final Context context;
    public final ConnectivityManager connectivityManager;

    public ApiKeyVerifier(Context context) {
        this.context = context;
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        Object systemService = context.getSystemService("connectivity");
        this.connectivityManager = (ConnectivityManager) systemService;
    }

    /**
     * The body is {"key":..,"device_id":..}, crypted with mode 1, Base64-encoded and wrapped as
     * {"data": "<base64>"}. Any exception while building or sending it is passed to onError.
     */
    public static void requestVerification(ApiKeyCallback callback, ApiKeyVerifier verifier, String apiKey) {
        String deviceId = DeviceCrypto.getDeviceId(verifier.context);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("key", apiKey);
            jSONObject.put("device_id", deviceId);
            String jsonStr = jSONObject.toString();
            byte[] bytes = jsonStr.getBytes();
            String str = Base64.encodeToString(DeviceCrypto.crypt(bytes, 1), 0);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("data", str);
            // Only the STAGING environment uses the staging host; every other value goes to
            // production.
            String apiHost = StethIOBase.getInstance().getEnvironment() == Environment.STAGING ? "https://stagingapi.sdk-vendor.example/api/sdk/key/verify/" : "https://api.sdk-vendor.example/api/sdk/key/verify/";
            new KeyVerifyRequester(verifier.context, apiHost).sendRequest(jSONObject2, new ApiKeyResponseHandler(callback, verifier, apiKey));
        } catch (Exception e) {
            e.printStackTrace();
            ((KeyCheckCallback) callback).onError(new Error(e.getMessage()));
        }
    }

    public final void validateKey(String apiKey, KeyCheckCallback callback) throws InvalidAPIKeyException {
        // apiKey must not be null, because it is the receiver of equalsIgnoreCase.
        if (apiKey.equalsIgnoreCase(cachedKey)) {
            callback.onSuccess();
            return;
        }
        String dycryptedKey = DeviceCrypto.decryptString(apiKey);
        if (dycryptedKey == null) {
            throw new InvalidAPIKeyException();
        }
        // For example, an app whose package is com.example.app needs a key that decrypts to
        // exactly "com.example.app_ANDROID". Any other result throws before the network is
        // touched.
        if (!dycryptedKey.equals(this.context.getPackageName() + '_' + "ANDROID")) {
            throw new InvalidAPIKeyException();
        }
        // getActiveNetworkInfo returns null when there is no active network. Only then is the
        // stored record consulted before registering.
        if (this.connectivityManager.getActiveNetworkInfo() == null) {
            // Offline: accept a key that was verified earlier on this device.
            Context context = this.context;
            SharedPreferences sharedPreferences = context.getSharedPreferences("stethio-filter", 0);
            String str = context.getPackageName() + "-key-assistant-" + apiKey;
            byte[] bytes = str.getBytes();
            String encodeToString = Base64.encodeToString(DeviceCrypto.crypt(bytes, 1), 0);
            String str2 = null;
            String string = sharedPreferences.getString(encodeToString, null);
            if (string != null) {
                str2 = DeviceCrypto.decryptString(string);
            }
            // If no usable record exists, control falls through and registers the callback, which
            // waits for a network.
            if (str2 != null && str2.startsWith("TRUE--")) {
                callback.onSuccess();
                return;
            }
        }
        this.networkCallback = new ApiKeyNetworkCallback(callback, this, apiKey);
        ConnectivityManager connectivityManager = this.connectivityManager;
        ApiKeyNetworkCallback apiKeyNetworkCallback = this.networkCallback;
        // If a default network already exists, onAvailable is delivered right away, so the online
        // case sends the request without waiting.
        connectivityManager.registerDefaultNetworkCallback(apiKeyNetworkCallback);
    }
}
