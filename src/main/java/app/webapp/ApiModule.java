/*
 * Holds the static factory methods behind the networking dependencies. Gson and the token store
 * are unwrapped from Lazy handles, the token store feeds a TokenAuthenticator, and that
 * authenticator, together with Gson and a logging interceptor, builds the ApiClient. The client
 * and the authenticator then produce the WebAppService, so construction has to follow that order.
 */
package app.webapp;

import android.content.Context;
import android.os.Bundle;

import com.evdabex.aliveecg.LoggingConfig;
import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;
import com.evdabex.sync.ServerUrls;
import com.evdabex.sync.api.interfaces.IChatWebApp;
import com.evdabex.sync.api.interfaces.IHumanV2WebApp;
import com.evdabex.sync.api.interfaces.IHumanWebApp;
import com.evdabex.sync.api.interfaces.IKardiaV2WebApp;
import com.evdabex.sync.api.interfaces.IKardiaV3WebApp;
import com.evdabex.sync.api.interfaces.IKardiaWebApp;
import com.evdabex.sync.api.interfaces.ISdkWebapp;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;
import dagger.Lazy;
import com.evdabex.telekardia.utils.AppUtils;
import logging.Logger2;

public class ApiModule {
    /**
     * Read once when the class initializes, so later changes to LoggingConfig.httpLogLevel do not
     * reach loggers created afterwards.
     */
    private static final HttpLoggingInterceptor.Level logLevel = LoggingConfig.httpLogLevel;

    static Gson provideGson(Lazy<Gson> lazyProvider) {
        return lazyProvider.get();
    }

    static AuthTokenStore provideAuthStore(Lazy<AuthTokenStore> lazyAuthTokenStoreProvider) {
        return lazyAuthTokenStoreProvider.get();
    }

    private static void logRetrofit(String message) {
        Logger2.tag("Retrofit").warn(message);
    }

    static HttpLoggingInterceptor createRetrofitLogger() {
        // Every line OkHttp logs is routed to the "Retrofit" tag at warning level.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message->logRetrofit(message));
        logging.setLevel(logLevel);
        return logging;
    }

    static AuthenticationStrategy<Bundle> createRestClient(AuthTokenStore authStore, Context context) {
        return new TokenAuthenticator(context, authStore);
    }

    static ApiClient createApiClient(Gson gson, HttpLoggingInterceptor loggingInterceptor, AuthenticationStrategy<Bundle> authenticator, Context context){
        // Copying into a new list lets the logging interceptor be appended, last, without altering
        // the list AppUtils returned.
        List<Interceptor> globalInterceptors = new LinkedList<>(AppUtils.getNetworkInterceptors(context));
        globalInterceptors.add(loggingInterceptor);
        ApiClient client = new ApiClient(authenticator, gson, globalInterceptors);
        // Each interface is registered under its own base URL, seven services in all.
        client.installWebService(ServerUrls.getApiV1Url(), IHumanWebApp.class);
        client.installWebService(ServerUrls.getApiV2Url(), IHumanV2WebApp.class);
        client.installWebService(ServerUrls.getKardiaV1Url(), IKardiaWebApp.class);
        client.installWebService(ServerUrls.getKardiaV2Url(), IKardiaV2WebApp.class);
        client.installWebService(ServerUrls.getKardiaV3Url(), IKardiaV3WebApp.class);
        // The SDK service's base URL is derived from the API v1 URL rather than read directly.
        client.installWebService(ServerUrls.getKardiaServerUrl(ServerUrls.getApiV1Url()), ISdkWebapp.class);
        client.installWebService(ServerUrls.getKardiaBaseUrl(), IChatWebApp.class);
        return client;
    }

    static WebAppService createApiService(ApiClient client, AuthenticationStrategy<Bundle> authStrategy ){
        return new WebAppService(client, authStrategy);
    }
}
