package app.webapp;

import com.evdabex.rest.AuthTokenStore;

import lazy.Lazy;
import inject.Providers;
import inject.provider.SubProvider;

public final class AuthStoreProvider implements SubProvider<AuthTokenStore> {
  public static AuthTokenStore provide(Lazy<AuthTokenStore> lazyAuthTokenStoreProvider) {
    // Resolves the lazy token store through ApiModule.provideAuthStore.
    return Providers.provide(ApiModule.provideAuthStore(lazyAuthTokenStoreProvider));
  }

  public AuthStoreProvider() {
  }
}
