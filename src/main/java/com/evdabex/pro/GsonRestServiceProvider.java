package com.evdabex.pro;

import com.google.gson.Gson;

/**
 * Factory for the RestService. Each get() call resolves all four dependencies from their providers
 * at that moment.
 */
public final class GsonRestServiceProvider implements l9.b_2<RestService> {
  private final ka.a_2<Gson> gsonProvider;

  private final ka.a_2<AuthApi> apiProvider;

  private final ka.a_2<Sc.a_2> sessionProvider;

  private final ka.a_2<Environment2> environmentProvider;

  public GsonRestServiceProvider(ka.a_2<Gson> gsonProvider,
      ka.a_2<AuthApi> apiProvider, ka.a_2<Sc.a_2> sessionProvider,
      ka.a_2<Environment2> environmentProvider) {
    this.gsonProvider = gsonProvider;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.environmentProvider = environmentProvider;
  }

  public static GsonRestServiceProvider create(ka.a_2<Gson> gsonProvider,
      ka.a_2<AuthApi> apiProvider, ka.a_2<Sc.a_2> sessionProvider,
      ka.a_2<Environment2> environmentProvider) {
    return new GsonRestServiceProvider(gsonProvider, apiProvider, sessionProvider, environmentProvider);
  }

  /**
   * The api argument must be an AuthApi. Any other type fails the cast with a ClassCastException.
   */
  public static RestService provideRestService(Gson gson, Object api,
      Sc.a_2 session, Environment2 environment) {
    return l9.d_2.e(SdkModule.provideWebService(gson, (AuthApi) api, session, environment));
  }

  @Override
  public RestService get() {
    return provideRestService(gsonProvider.get(), apiProvider.get(), sessionProvider.get(), environmentProvider.get());
  }
}
