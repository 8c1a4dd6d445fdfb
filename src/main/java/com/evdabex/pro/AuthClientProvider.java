/*
 * Dagger factory for AuthTokenStore: get pulls SharedPreferences from its provider and passes it
 * through provideAuthClient to ProModule, which wraps it in a SharedPreferencesAuthTokenStore.
 */
package com.evdabex.pro;

import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * This class is a factory for the {@link AuthTokenStore} provided by {@link ProModule}.
 */
public final class AuthClientProvider implements Factory<AuthTokenStore> {
  private final Provider<SharedPreferences> prefsProvider;

  public AuthClientProvider(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthTokenStore get() {
    return provideAuthClient(prefsProvider.get());
  }

  /**
   * Static creation entry point; same as the constructor.
   */
  public static AuthClientProvider create(Provider<SharedPreferences> prefsProvider) {
    return new AuthClientProvider(prefsProvider);
  }

  public static AuthTokenStore provideAuthClient(SharedPreferences prefs) {
    // A null result from the module method throws NullPointerException here instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(ProModule.provideAuthClient(prefs));
  }
}
