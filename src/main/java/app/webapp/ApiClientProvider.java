package app.webapp;

import android.content.Context;
import android.os.Bundle;

import com.evdabex.rest.AuthenticationStrategy;
import com.google.gson.Gson;

import httplog.LoggingInterceptor;
import inject.Providers;
import inject.provider.SubProvider;

public final class ApiClientProvider implements SubProvider<ApiClient> {
  public static ApiClient provide(Gson gson, LoggingInterceptor loggingInterceptor,
      AuthenticationStrategy<Bundle> authenticator, Context context) {
    // Builds the client with all web services already installed by ApiModule.createApiClient.
    return Providers.provide(ApiModule.createApiClient(gson, loggingInterceptor, authenticator, context));
  }

  public ApiClientProvider() {
  }
}
