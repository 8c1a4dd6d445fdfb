/*
 * Handles the JSON reply from the verification server. It decrypts the reply when it can, then
 * reads is_active and stores it in the SDK state. For an active key it notifies the ready
 * listener, keeps the key in ApiKeyVerifier.cachedKey, and writes an encrypted "TRUE--" plus time
 * record that the offline paths read later. It ends by unregistering the verifier's network
 * callback. JSON failures go to the callback's onError.
 */
package apikey.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.log.DebugLog;
import app.log.DeviceCrypto;

import com.tallania.stethio.KeyCheckCallback;
import com.tallania.stethio.SdkState;
import com.tallania.stethio.StethIOBase;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiKeyResponseHandler implements ResponseHandler {
    public final ApiKeyVerifier verifier;
    public final ApiKeyCallback callback;
    public final String apiKey;

    public ApiKeyResponseHandler(ApiKeyCallback callback, ApiKeyVerifier verifier, String apiKey) {
        this.verifier = verifier;
        this.callback = callback;
        this.apiKey = apiKey;
    }

    @Override // apikey.verify.ResponseHandler
    public final void handleResponse(Object response) {
        JSONObject jSONObject = (JSONObject) response;
        Context context = this.verifier.context;
        // The whole reply text goes through decryptString. If that yields null, the reply is used
        // as it arrived.
        String jsonStr = DeviceCrypto.decryptString(jSONObject.toString());
        if (jsonStr != null) {
            try {
                jSONObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                ((KeyCheckCallback) this.callback).onError(new Error(e.getMessage()));
                // If the decrypted text is not valid JSON, the method returns here, before the
                // network callback is unregistered.
                return;
            }
        }
        try {
            // getBoolean throws JSONException when is_active is missing or not a boolean. The
            // catch below then reports the error, and that path also skips unregistering.
            boolean z = jSONObject.getBoolean("is_active");
            Boolean valueOf = Boolean.valueOf(z);
            KeyCheckCallback keyCheckCallback = (KeyCheckCallback) this.callback;
            DebugLog.debug("StethIOBase", "setAPiKey-onSuccess ".concat(String.valueOf(valueOf)));
            SdkState sdkState = keyCheckCallback.sdkState;
            // keyActive is written for both true and false. The ready listener is called only for
            // true, and only when one is set.
            sdkState.keyActive = z;
            if (z) {
                StethIOBase.Listener listener = sdkState.listener;
                if (listener != null) {
                    listener.onReadyToStart();
                }
            }
            if (z) {
                // Remember the successful check so the key can be accepted offline later.
                String str2 = "TRUE--" + new Date().getTime();
                // This static copy lets validateKey accept the same key again, ignoring case,
                // without any network work for the rest of the process.
                ApiKeyVerifier.cachedKey = this.apiKey;
                Context context2 = this.verifier.context;
                SharedPreferences sharedPreferences = context2.getSharedPreferences("stethio-filter", 0);
                String str3 = this.apiKey;
                byte[] bytes = str2.getBytes();
                String encodeToString = Base64.encodeToString(DeviceCrypto.crypt(bytes, 1), 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                String str4 = context2.getPackageName() + "-key-assistant-" + str3;
                byte[] bytes2 = str4.getBytes();
                String encodeToString2 = Base64.encodeToString(DeviceCrypto.crypt(bytes2, 1), 0);
                // Both the key and the value are DeviceCrypto.crypt mode 1 plus Base64. Readers
                // undo the value with DeviceCrypto.decryptString.
                edit.putString(encodeToString2, encodeToString);
                // apply() commits to memory at once and writes to disk in the background.
                edit.apply();
            }
            ApiKeyVerifier apiKeyVerifier2 = this.verifier;
            // This runs whether the key was active or not, and removes the callback that the most
            // recent validateKey call stored.
            apiKeyVerifier2.connectivityManager.unregisterNetworkCallback(apiKeyVerifier2.networkCallback);
        } catch (JSONException e2) {
            e2.printStackTrace();
            ((KeyCheckCallback) this.callback).onError(new Error(e2.getMessage()));
        }
    }
}
