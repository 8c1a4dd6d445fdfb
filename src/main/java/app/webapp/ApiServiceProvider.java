package app.webapp;

import android.os.Bundle;

import com.evdabex.rest.AuthenticationStrategy;

import inject.Providers;
import inject.provider.SubProvider;

public final class ApiServiceProvider implements SubProvider<WebAppService> {
  public static WebAppService provide(ApiClient client,
      AuthenticationStrategy<Bundle> authenticationStrategy) {
    // Builds a WebAppService from the given client and strategy on each call.
    return Providers.provide(ApiModule.createApiService(client, authenticationStrategy));
  }

  public ApiServiceProvider() {
  }
}
