/*
 * Reacts to changes of the default network while an API key is being checked. When a network
 * becomes available, it sends a verification request through ApiKeyVerifier.requestVerification.
 * When the system reports no network, it reads the encrypted record that an earlier successful
 * check stored in shared preferences, and calls onSuccess only if that record decrypts to text
 * starting with "TRUE--". The callback is held as ApiKeyCallback and cast back to KeyCheckCallback
 * where it is used.
 */
package apikey.verify;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Base64;

import app.log.DeviceCrypto;

import com.tallania.stethio.KeyCheckCallback;

/**
 * ApiKeyVerifier.validateKey registers this with registerDefaultNetworkCallback.
 * ApiKeyResponseHandler unregisters it once a reply parses.
 */
public final class ApiKeyNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ApiKeyVerifier verifier;
    public final String apiKey;
    public final ApiKeyCallback callback;

    public ApiKeyNetworkCallback(KeyCheckCallback apiKeyCallback, ApiKeyVerifier apiKeyVerifier, String apiKey) {
        this.verifier = apiKeyVerifier;
        this.apiKey = apiKey;
        this.callback = apiKeyCallback;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        // Each onAvailable call sends a new request, so every network that comes up before the
        // callback is unregistered triggers another check.
        ApiKeyVerifier.requestVerification(this.callback, this.verifier, this.apiKey);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onUnavailable() {
        super.onUnavailable();
        ApiKeyVerifier apiKeyVerifier = this.verifier;
        String str = this.apiKey;
        Context context = apiKeyVerifier.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("stethio-filter", 0);
        // The preference key is the package name, "-key-assistant-" and the API key, run through
        // DeviceCrypto.crypt mode 1 and then Base64. It must match the key that
        // ApiKeyResponseHandler writes byte for byte, or the lookup finds nothing.
        String str2 = context.getPackageName() + "-key-assistant-" + str;
        byte[] bytes = str2.getBytes();
        String encodeToString = Base64.encodeToString(DeviceCrypto.crypt(bytes, 1), 0);
        String string = sharedPreferences.getString(encodeToString, null);
        if (string == null) {
            string = null;
        } else {
            string = DeviceCrypto.decryptString(string);
        }
        // Without a network, accept a key that was verified earlier on this device.
        if (string == null || !string.startsWith("TRUE--")) {
            // With no stored success, or a value that does not decrypt, the method returns without
            // calling the callback.
            return;
        }
        ((KeyCheckCallback) this.callback).onSuccess();
    }
}
