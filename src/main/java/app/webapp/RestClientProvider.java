package app.webapp;

import android.content.Context;
import android.os.Bundle;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;

import inject.Providers;
import inject.provider.SubProvider;

public final class RestClientProvider implements SubProvider<AuthenticationStrategy<Bundle>> {
  public static AuthenticationStrategy<Bundle> provide(AuthTokenStore authStore, Context context) {
    // Returns a TokenAuthenticator built from the given store and context, typed as a generic
    // AuthenticationStrategy.
    return Providers.provide(ApiModule.createRestClient(authStore, context));
  }

  public RestClientProvider() {
  }
}
