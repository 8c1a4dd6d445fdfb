/*
 * Dagger factory for the auth SharedPreferences. It caches nothing itself; the component wraps it
 * in DoubleCheck, so getPublicAuthPrefs runs once per component.
 */
package com.evdabex.pro;

import android.content.Context;
import android.content.SharedPreferences;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the SharedPreferences from ProModule.getPublicAuthPrefs. It resolves the Context from
 * its provider on every get() call.
 */
public final class SharedPreferencesProvider implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public SharedPreferencesProvider(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SharedPreferences provideSharedPreferences(Context context) {
    // A null result from getPublicAuthPrefs becomes a NullPointerException here instead of a null
    // binding.
    return Preconditions.checkNotNullFromProvides(ProModule.getPublicAuthPrefs(context));
  }

  public static SharedPreferencesProvider create(Provider<Context> contextProvider) {
    return new SharedPreferencesProvider(contextProvider);
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(contextProvider.get());
  }
}
