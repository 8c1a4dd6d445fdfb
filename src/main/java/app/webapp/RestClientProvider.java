/*
 * Supplies the authentication strategy used by the REST client. Each get() resolves the token
 * store and Context providers and passes them to ApiModule.createRestClient, which builds a new
 * TokenAuthenticator; the result then passes a non-null check.
 */
package app.webapp;

import android.content.Context;
import android.os.Bundle;

import com.evdabex.rest.AuthTokenStore;
import com.evdabex.rest.AuthenticationStrategy;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import inject.provider.SubProvider;

public final class RestClientProvider implements SubProvider<AuthenticationStrategy<Bundle>> {
  /**
   * Static form for callers that already hold both arguments.
   */
  public static AuthenticationStrategy<Bundle> provide(AuthTokenStore authStore, Context context) {
    return Preconditions.checkNotNullFromProvides(ApiModule.createRestClient(authStore, context));
  }

  private final Provider<AuthTokenStore> authStoreProvider;

  private final Provider<Context> contextProvider;

  public RestClientProvider(Provider<AuthTokenStore> authStoreProvider, Provider<Context> contextProvider) {
    this.authStoreProvider = authStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthenticationStrategy<Bundle> get() {
    return provide(authStoreProvider.get(), contextProvider.get());
  }
}
