package app.webapp;

import httplog.LoggingInterceptor;

import inject.Providers;
import inject.provider.SubProvider;

public final class HttpLoggingProvider implements SubProvider<LoggingInterceptor> {
  public static LoggingInterceptor provide() {
    // Builds a new Retrofit logging interceptor on each call.
    return Providers.provide(ApiModule.createRetrofitLogger());
  }

  public HttpLoggingProvider() {
  }
}
