/*
 * Builds an ApiClient for dependency injection by pulling Gson, the HTTP logging interceptor, the
 * authentication strategy and a Context from their providers and handing them to
 * ApiModule.createApiClient. Nothing is cached here, so each get() call resolves all four
 * providers and builds a new client, and the result passes through a non-null check.
 */
package app.webapp;

import android.content.Context;
import android.os.Bundle;

import com.evdabex.rest.AuthenticationStrategy;
import com.google.gson.Gson;

import okhttp3.logging.HttpLoggingInterceptor;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import inject.provider.SubProvider;

public final class ApiClientProvider implements SubProvider<ApiClient> {
  /**
   * Static entry point that builds a client without a provider instance, with the same non-null
   * check as get().
   */
  public static ApiClient provide(Gson gson, HttpLoggingInterceptor loggingInterceptor,
      AuthenticationStrategy<Bundle> authenticator, Context context) {
    return Preconditions.checkNotNullFromProvides(ApiModule.createApiClient(gson, loggingInterceptor, authenticator, context));
  }

  private final Provider<Gson> gsonProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<AuthenticationStrategy<Bundle>> authenticatorProvider;

  private final Provider<Context> contextProvider;

  public ApiClientProvider(Provider<Gson> gsonProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<AuthenticationStrategy<Bundle>> authenticatorProvider, Provider<Context> contextProvider) {
    this.gsonProvider = gsonProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.authenticatorProvider = authenticatorProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiClient get() {
    return provide(gsonProvider.get(), loggingInterceptorProvider.get(), authenticatorProvider.get(),
        contextProvider.get());
  }
}
