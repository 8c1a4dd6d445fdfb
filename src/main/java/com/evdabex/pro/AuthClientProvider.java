package com.evdabex.pro;

import android.content.SharedPreferences;

import com.evdabex.rest.AuthTokenStore;

/**
 * This class is a factory for the {@link AuthTokenStore} provided by {@link ProModule}.
 */
public final class AuthClientProvider implements l9.b_2<AuthTokenStore> {
  private final ka.a_2<SharedPreferences> prefsProvider;

  public AuthClientProvider(ka.a_2<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthTokenStore get() {
    // Every get() looks up the preferences and builds a new token store through ProModule.
    return provideAuthClient(prefsProvider.get());
  }

  public static AuthClientProvider create(ka.a_2<SharedPreferences> prefsProvider) {
    return new AuthClientProvider(prefsProvider);
  }

  public static AuthTokenStore provideAuthClient(SharedPreferences prefs) {
    return l9.d_2.e(ProModule.provideAuthClient(prefs));
  }
}
