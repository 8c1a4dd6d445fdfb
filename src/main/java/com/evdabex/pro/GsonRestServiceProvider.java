/*
 * Dagger factory that builds a RestService. get() resolves the Gson, auth client, logging
 * interceptor and environment providers and hands them to ProModule.provideWebService. It caches
 * nothing itself; the component wraps it in DoubleCheck.
 */
package com.evdabex.pro;

import com.google.gson.Gson;
import javax.inject.Provider;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import okhttp3.logging.HttpLoggingInterceptor;

public final class GsonRestServiceProvider implements Factory<RestService> {
  private final Provider<Gson> gsonProvider;

  private final Provider<AuthClient> apiProvider;

  private final Provider<HttpLoggingInterceptor> sessionProvider;

  private final Provider<Environment2> environmentProvider;

  public GsonRestServiceProvider(Provider<Gson> gsonProvider,
      Provider<AuthClient> apiProvider, Provider<HttpLoggingInterceptor> sessionProvider,
      Provider<Environment2> environmentProvider) {
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.environmentProvider = environmentProvider;
  }

  /**
   * Same as calling the constructor.
   */
  public static GsonRestServiceProvider create(Provider<Gson> gsonProvider,
      Provider<AuthClient> apiProvider, Provider<HttpLoggingInterceptor> sessionProvider,
      Provider<Environment2> environmentProvider) {
    return new GsonRestServiceProvider(gsonProvider, apiProvider, sessionProvider, environmentProvider);
  }

  /**
   * The api argument must be an AuthClient. Any other type fails the cast with a ClassCastException.
   */
  public static RestService provideRestService(Gson gson, Object api,
      HttpLoggingInterceptor session, Environment2 environment) {
    // checkNotNullFromProvides throws NullPointerException if provideWebService returns null.
    return Preconditions.checkNotNullFromProvides(ProModule.provideWebService(gson, (AuthClient) api, session, environment));
  }

  @Override
  public RestService get() {
    // apiProvider yields an AuthClient, so the cast inside provideRestService succeeds on this
    // path.
    return provideRestService(gsonProvider.get(), apiProvider.get(), sessionProvider.get(), environmentProvider.get());
  }
}
