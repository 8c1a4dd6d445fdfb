/*
 * Specializes RestController with the app's auth strategy, Gson and interceptor list, and exposes
 * its OkHttp client.
 */
package app.webapp;

import okhttp3.OkHttpClient;
import okhttp3.Interceptor;

import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.rest.AuthenticationStrategy;
import com.evdabex.rest.RestController;
import com.google.gson.Gson;

import java.util.List;

public class ApiClient extends RestController {
    public ApiClient(AuthenticationStrategy authStrategy, Gson gson, List<Interceptor> interceptors) {
        // The last flag is the negation of LoggingConfig.httpLogging.
        super(authStrategy, gson, interceptors, !LoggingConfig.httpLogging);
    }

    public OkHttpClient getHttpClient() { return httpClient; }
}
