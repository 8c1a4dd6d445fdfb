package com.evdabex.pro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Supplies the SharedPreferences from SdkModule.getPublicAuthPrefs. It resolves the Context from
 * its provider on every get() call.
 */
public final class SharedPreferencesProvider implements l9.b_2<SharedPreferences> {
  private final ka.a_2<Context> contextProvider;

  public SharedPreferencesProvider(ka.a_2<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    return l9.d_2.e(SdkModule.getPublicAuthPrefs(context));
  }

  public static SharedPreferencesProvider create(ka.a_2<Context> contextProvider) {
    return new SharedPreferencesProvider(contextProvider);
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }
}
