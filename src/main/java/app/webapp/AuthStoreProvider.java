/*
 * Supplies the AuthTokenStore by unwrapping a Dagger Lazy handle through
 * ApiModule.provideAuthStore. The Lazy is kept and only resolved inside get(), and a null store is
 * rejected by the non-null check.
 */
package app.webapp;

import com.evdabex.rest.AuthTokenStore;

import dagger.Lazy;
import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class AuthStoreProvider implements SubProvider<AuthTokenStore> {
  public static AuthTokenStore provide(Lazy<AuthTokenStore> lazyAuthTokenStoreProvider) {
    return Preconditions.checkNotNullFromProvides(ApiModule.provideAuthStore(lazyAuthTokenStoreProvider));
  }

  private final Lazy<AuthTokenStore> lazyAuthTokenStoreProvider;

  public AuthStoreProvider(Lazy<AuthTokenStore> lazyAuthTokenStoreProvider) {
    this.lazyAuthTokenStoreProvider = lazyAuthTokenStoreProvider;
  }

  @Override
  public AuthTokenStore get() {
    return provide(lazyAuthTokenStoreProvider);
  }
}
