/*
 * Supplies a new HTTP logging interceptor from ApiModule.createRetrofitLogger on every get(), with
 * no dependencies and a non-null check.
 */
package app.webapp;

import okhttp3.logging.HttpLoggingInterceptor;

import dagger.internal.Preconditions;
import inject.provider.SubProvider;

public final class HttpLoggingProvider implements SubProvider<HttpLoggingInterceptor> {
  public static HttpLoggingInterceptor provide() {
    return Preconditions.checkNotNullFromProvides(ApiModule.createRetrofitLogger());
  }

  public HttpLoggingProvider() {
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provide();
  }
}
